/*
 * Shows one on-demand video's detail page: a GSY video player, the title, play count and upload
 * time, a bottom bar for like, comment, share and collect, and a comment list. onCreate reads the
 * model passed in the intent and starts two threads, one for the full video detail and one for the
 * comments. Their OkHttp callbacks store the result in a field and send a message to the handler,
 * which calls bindDemand or setupCommentList on the main thread. EventBus subscribers, registered
 * in onCreate and unregistered in onDestroy, keep the like and collect state current and show
 * toasts for comment results. Fullscreen and rotation depend on the player, OrientationUtils and
 * the initedVideo and paused flags together.
 */
package com.veldato.yinjiang.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.module.common.Model.Comment;
import com.veldato.module.common.Model.CommentItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.DemandModel;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.event.PingEvent;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.SizeHolder;
import com.veldato.module.common.event.TextHolder;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.CommentAdapter;
import com.veldato.yinjiang.widget.ComonEditLayout;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandDetailActivity extends AppCompatActivity {

    StandardGSYVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Set only in onPrepared, so it is true once playback has started; it gates rotation in
     * onConfigurationChanged and the player release in onDestroy.
     */
    private boolean initedVideo;
    /**
     * True between onPause and onResume, so a rotation while paused is not forwarded to the
     * player.
     */
    private boolean paused;
    private TextView liveTitle;
    private TextView timeText;

    /**
     * demand comes from the intent and is used here for its video id; loadedDemand is written on
     * the OkHttp thread and read by the handler when message 2 arrives.
     */
    DemandModel demand, loadedDemand;

    private ImageView backButton;

    /**
     * Filled by loadComments from the top list first, then the normal list; the adapter built in
     * setupCommentList reads this same list.
     */
    private List<CommentItem> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private ComonEditLayout bottomLayout;

    private RecyclerView commentRecyclerView;



    private LinearLayout errorLayout;
    private TextView tryAgainButton;
    private TextView title;
    private TextView playCountText;
    /**
     * From the "to_comment" extra; when true, bindDemand opens the comment input once the bottom
     * bar is set up.
     */
    private boolean toComment;

    /**
     * Generic findViewById whose result type comes from the call site, so a wrong id or type fails
     * at runtime with ClassCastException.
     */
    protected <T extends View> T $(@IdRes int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // requestWindowFeature has to run before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_liveordemanddetail);

        //隐藏顶部栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The "demand_data" extra must hold a DemandModel; initData reads its video id on worker
        // threads, so a missing extra fails there.
        demand = (DemandModel) getIntent().getSerializableExtra("demand_data");
        toComment = getIntent().getBooleanExtra("to_comment",false);
        // initView has to run first, because the handler's later calls to bindDemand and
        // setupCommentList use the views it finds.
        initView();
        initData();
    }

    /**
     * Each thread only builds and queues an OkHttp call, and the two replies can arrive in either
     * order, since the page and the comment list are bound independently.
     */
    public void initData()
    {
        // 获取点播详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDemandDetail(demand.getVideoid());
            }
        }).start();
        // 获取评论
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same type string "2" is given to bottomLayout.setType in bindDemand.
                loadComments("2", demand.getVideoid());
            }
        }).start();
    }

    @Override
    protected void onPause() {
        // Goes through getCurrentPlayer, the same accessor onResume and onDestroy use, so the call
        // reaches the player currently held by the view.
        videoPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        paused = true;
    }


    @Override
    protected void onResume() {
        videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        paused = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is forwarded only after onPrepared and while not paused, so turning the device
        // before playback starts does not go fullscreen.
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (initedVideo && !paused)
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
    }

    public void initView()
    {
        backButton = (ImageView)$(R.id.back);
        backButton.bringToFront();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoPlayer = (StandardGSYVideoPlayer)$(R.id.detail_player);

        title = (TextView)$(R.id.title);
        playCountText = (TextView)$(R.id.play_count);

        liveTitle = (TextView)$(R.id.live_title);
        timeText = (TextView)$(R.id.time);

        errorLayout = (LinearLayout)$(R.id.error_layout);
        tryAgainButton = (TextView)$(R.id.tryagin);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomLayout = (ComonEditLayout) $(R.id.bottom_layout);
        videoPlayer = (StandardGSYVideoPlayer)$(R.id.detail_player);
        commentRecyclerView = (RecyclerView) $(R.id.comment_recycleview);
        // Hidden until bindDemand decides from the allow flags which controls to show.
        bottomLayout.setVisibility(View.GONE);
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // resolveByClick changes orientation first, then the player opens its window fullscreen.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                videoPlayer.startWindowFullscreen(DemandDetailActivity.this, true, true);
            }
        });

    }

    public void openCommentInput()
    {
        bottomLayout.performCommentClick();
    }

    /**
     * Called only from the handler, so on the main thread with the server's model. For example
     * getCount_play() of 12 gives the label "播放12次".
     */
    public void bindDemand(DemandModel demand) {
        title.setText(demand.getTitle());
        playCountText.setText("播放"+demand.getCount_play()+"次");
        timeText.setText("上传于"+ DateUtils.formatDateDot( demand.getUpdatetime()));

        liveTitle.setText(demand.getTitle());
        bottomLayout.bringToFront();
        // count is seeded from the server's like number. onArticleAction then moves it by one per like or
        // unlike, so the label follows local changes without a refetch.
        bottomLayout.count = demand.getLikeNumber();
        bottomLayout.likeCountText.setText(""+demand.getLikeNumber());
        bottomLayout.commentCountText.setText(""+demand.getCommentNumber());

        // The bar is hidden only when all four allow flags are false; otherwise each control
        // follows its own flag, so allow_like alone shows a bar with just the like control.
        if(!demand.isAllow_collect() && !demand.isAllow_comment() && !demand.isAllow_like() && !demand.isAllow_share())
                bottomLayout.setVisibility(View.GONE);
            else
            {
                bottomLayout.setVisibility(View.VISIBLE);

                if(demand.isAllow_like())
                    bottomLayout.likeLayout.setVisibility(View.VISIBLE);
                else
                    bottomLayout.likeLayout.setVisibility(View.GONE);

                if(demand.isAllow_comment())
                {
                    bottomLayout.commentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.commentText.setVisibility(View.VISIBLE);
                }
                else
                {
                    bottomLayout.commentLayout.setVisibility(View.GONE);
                    bottomLayout.commentText.setVisibility(View.GONE);
                }



                if(demand.isAllow_share())
                    bottomLayout.shareButton.setVisibility(View.VISIBLE);
                else
                    bottomLayout.shareButton.setVisibility(View.GONE);

                if(demand.isAllow_collect())
                    bottomLayout.collectButton.setVisibility(View.VISIBLE);
                else
                    bottomLayout.collectButton.setVisibility(View.GONE);
            }

        // Type and target id tell the bottom bar which item its like, collect and comment actions
        // apply to.
        bottomLayout.setType("2");
        bottomLayout.url = Constant.shareURL;
        bottomLayout.shareTitle = demand.getTitle();
        bottomLayout.shareContent = "";
        bottomLayout.setTargetid(demand.getVideoid());
        // Initial icons and flags come from the server; onArticleAction flips them later without a
        // refetch.
        if(demand.isWhetherCollect()) {
            bottomLayout.collected = true;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
        } else
        {
            bottomLayout.collected = false;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
        }

        if(demand.isWhetherLike()) {
            bottomLayout.liked = true;
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
        } else {
            bottomLayout.liked = false;
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
        }
        String url = demand.getPlay_url();

        // Options are built only here, once the play URL is known, and applied to the player by
        // build(videoPlayer).
        new GSYVideoOptionBuilder().setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(url)
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        // From here on, onConfigurationChanged and onDestroy act on the player.
                        initedVideo = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);

                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        // On a play error the retry layout replaces the player view.
                        errorLayout.setVisibility(View.VISIBLE);
                        videoPlayer.setVisibility(View.GONE);
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        }).build(videoPlayer);

        // Runs last, after the comment controls' visibility has been set above.
        if(toComment)
            openCommentInput();

    }


    /**
     * The action is compared in lower case, so "Like" and "like" match; any other action is
     * ignored and a null action throws. For example, count 5 becomes 6 on like and 5 again on
     * unlike.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        if ("like".equals(event.getAction().toLowerCase()))
        {
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
            bottomLayout.liked = true;
            bottomLayout.count++;
            bottomLayout.likeCountText.setText(""+bottomLayout.count);
        }
        else if ("unlike".equals(event.getAction().toLowerCase()))
        {
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
            bottomLayout.liked = false;
            bottomLayout.count--;
            bottomLayout.likeCountText.setText(""+bottomLayout.count);
        }
        else if ("collect".equals(event.getAction().toLowerCase()))
        {
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
            bottomLayout.collected = true;
        }
        else if ("uncollect".equals(event.getAction().toLowerCase()))
        {
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
            bottomLayout.collected = false;
        }
    }

    /**
     * Any PingEvent shows the "comment sent, awaiting review" toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentSent(PingEvent event) {
        Toast.makeText(DemandDetailActivity.this,"评论成功，等待审核",Toast.LENGTH_SHORT).show();
    }

    /**
     * A null holder or empty text shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentError(TextHolder holder)
    {
        if(holder != null)
        {
            String content = holder.getText();
            if(!TextUtils.isEmpty(content))
                Toast.makeText(DemandDetailActivity.this,content,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a new adapter over the shared comments list on each call; the handler calls it after
     * each comment load.
     */
    public void setupCommentList()
    {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(DemandDetailActivity.this,
                        LinearLayoutManager.VERTICAL, false);

        commentAdapter = new CommentAdapter(comments,this);

        commentRecyclerView.setLayoutManager(layoutManager);
        commentRecyclerView.setAdapter(commentAdapter);
    }

    /**
     * Leaves fullscreen orientation first. If GSYVideoManager.backFromWindowFull returns true, the
     * back press stops here and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Release happens only if the video was prepared; the OrientationUtils listener is released in
     * both cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (initedVideo)
            videoPlayer.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }


    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1 means
     * comments are loaded, 2 means the detail is loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setupCommentList();
            }
            else if(msg.what == 2)
            {
                bindDemand(loadedDemand);
            }
        }
    };

    /**
     * POSTs {"type", "targetid"} as JSON with the appKey and token headers. A network failure or
     * unparsable reply posts RequestFailedEvent; a reply whose result is null is dropped without
     * notice.
     */
    public void loadComments(String type, String targetid)
    {
        String url = Constant.URL+"app/Interaction/getUserCommentList";
        JSONObject json = new JSONObject();
        try {
            json.put("type",type);
            json.put("targetid",targetid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json.toString());
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url)
                .post(body)
                .build();
        Call call = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build()
                .newCall(request);

        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e)
            {
                EventBus.getDefault().post(new RequestFailedEvent());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body can be read only once, so it is kept in str for parsing.
                String str = response.body().string();
                Gson gson = new Gson();
                ApiResult result = ApiResult.parse(str);
                if (result == null) {
                    // Calling onFailure sends a parse failure down the same RequestFailedEvent
                    // path as a network error.
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }

                if (result.getResult() == null)
                    return;

                // The generic result object is turned back into JSON so Gson can rebuild it as a
                // typed Comment.
                String jsonStr = gson.toJson(result.getResult());
                if (jsonStr != null || !"".equals(jsonStr)) {
                    Comment comment = gson.fromJson(jsonStr, Comment.class);
                    if (comment != null) {

                        // Top comments go first: 2 top and 3 normal items give 5 entries with the
                        // top ones at indexes 0 and 1.
                        if (comment.getTopList() != null && comment.getTopList().size() > 0) {
                            for(CommentItem item : comment.getTopList())
                            {
                                DemandDetailActivity.this.comments.add(item);
                            }
                        }

                        if (comment.getNormalList() != null && comment.getNormalList().size() > 0) {
                            DemandDetailActivity.this.comments.addAll(comment.getNormalList());
                        }
                        handler.sendEmptyMessage(1);
                    }
                    // Posted whenever the result is non-null, also when Comment parses to null,
                    // with the list size at that moment.
                    EventBus.getDefault().post(new SizeHolder(DemandDetailActivity.this.comments.size()));
                }
            }
        });
    }

    /**
     * Same request setup as loadComments, with only the video id in the body. The page is bound
     * only when isStatus() is true; otherwise nothing is shown beyond the initial layout.
     */
    public void loadDemandDetail(String videoid)
    {

        String url = Constant.URL+"app/onDemand/demandVideoDetails";
        JSONObject json = new JSONObject();
        try {
            json.put("videoid",videoid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json.toString());
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url)
                .post(body)
                .build();
        Call call = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build()
                .newCall(request);

        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e)
            {
                EventBus.getDefault().post(new RequestFailedEvent());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String str = response.body().string();

                Gson gson = new Gson();
                ApiResult result = ApiResult.parse(str);
                if (result == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }

                if (result.getResult() == null)
                    return;

                String jsonStr = gson.toJson(result.getResult());
                if(result.isStatus()) {
                    // Written on the OkHttp thread just before message 2, so the handler reads the
                    // new value.
                    DemandDetailActivity.this.loadedDemand= gson.fromJson(jsonStr, DemandModel.class);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }
}

/*
 * Shows one live item passed in the launching intent under "live_data": it fills the header texts,
 * sets up the interaction bar from the item's allow and whether flags, configures a GSY video
 * player with orientation handling, and loads the item's comments. Comments are fetched with
 * OkHttp. The callback appends top comments and then normal comments to the shared commentList,
 * then sends message 1 to the main-thread handler, which attaches the adapter. EventBus events
 * show toasts and update the bar's like and collect state. Lifecycle callbacks pause, resume and
 * release the player, and isPlayerReady and isPaused decide when rotation may switch to
 * fullscreen.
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
import com.veldato.module.common.Model.LiveItem;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.PingEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.TextHolder;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.CommentAdapter;
import com.veldato.yinjiang.widget.ComonEditLayout;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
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

public class LiveDetailActivity extends AppCompatActivity {

    /**
     * Lifecycle methods reach the player through getCurrentPlayer() rather than calling it
     * directly.
     */
    StandardGSYVideoPlayer detailPlayer;
    /**
     * Becomes true only in onPrepared; onDestroy releases the player only when it is true, and
     * onConfigurationChanged needs it before rotation can switch to fullscreen.
     */
    private boolean isPlayerReady;
    /**
     * True between onPause and onResume; rotation does not trigger fullscreen while it is set.
     */
    private boolean isPaused;
    /**
     * Starts disabled, is enabled once the video is prepared, and is then toggled by the
     * fullscreen lock button.
     */
    private OrientationUtils orientationUtils;
    private ImageView backButton;
    private TextView title;
    private TextView timeView;
    private TextView playCountView;
    private ComonEditLayout bottomLayout;
    private TextView liveTitleView;
    private RecyclerView commentRecyclerView;
    private CommentAdapter commentAdapter;
    /**
     * One list instance is shared: the OkHttp callback appends to it and the adapter built in
     * initCommentList is given this same list.
     */
    private List<CommentItem> commentList = new ArrayList<>();
    private LinearLayout errorLayout;
    private TextView retryButton;

    /**
     * The return type is inferred from the caller, so callers can assign the view without a cast.
     */
    protected <T extends View> T findViewOf(@IdRes int id) {
        return super.findViewById(id);
    }

    /**
     * The Handler is created with the activity, which runs on the main thread, so handleMessage
     * runs there; only what == 1, meaning comments were loaded, is acted on and other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initCommentList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registration is guarded so the activity is never registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // No null check follows: if the extra is missing, liveItem is null and the first getter
        // call below throws.
        LiveItem liveItem = (LiveItem) getIntent().getSerializableExtra("live_data");
        setContentView(R.layout.activity_liveordemanddetail);


        errorLayout = (LinearLayout) findViewOf(R.id.error_layout);
        retryButton = (TextView) findViewOf(R.id.tryagin);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击事件
            }
        });
        backButton = (ImageView) findViewOf(R.id.back);
        // Raises the back button above its siblings, such as the player, so it stays visible and
        // receives taps.
        backButton.bringToFront();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailPlayer = (StandardGSYVideoPlayer) findViewOf(R.id.detail_player);
        title = (TextView) findViewOf(R.id.title);
        timeView = (TextView) findViewOf(R.id.time);
        // The label text is followed by the formatted start and end dates, joined by a hyphen.
        timeView.setText("直播时间: " + DateUtils.formatDateDot(liveItem.getExpiry_date_start()) + "-" + DateUtils.formatDateDot(liveItem.getExpiry_date_end()));
        title.setText(liveItem.getLive_name());
        playCountView = (TextView) findViewOf(R.id.play_count);
        playCountView.setText("播放" + liveItem.getCount_play() + "次");
        bottomLayout = (ComonEditLayout) findViewOf(R.id.bottom_layout);
        bottomLayout.bringToFront();

        // Seeds the bar's counter with the server like count; onArticleAction then changes it by
        // one per event, so 5 becomes 6 after a like and returns to 5 after an unlike.
        bottomLayout.count = liveItem.getLikeNumber();
        bottomLayout.likeCountText.setText(liveItem.getLikeNumber() + "");
        bottomLayout.commentCountText.setText(liveItem.getCommentNumber() + "");
        // The whole bar is hidden only when all four permissions are false; otherwise each control
        // follows its own flag.
        if (!liveItem.isAllow_collect() && !liveItem.isAllow_comment() && !liveItem.isAllow_like() && !liveItem.isAllow_share()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            if (liveItem.isAllow_like()) {
                bottomLayout.likeLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.likeLayout.setVisibility(View.GONE);
            }
            // The comment flag controls both the comment counter layout and the comment entry
            // text.
            if (liveItem.isAllow_comment()) {
                bottomLayout.commentLayout.setVisibility(View.VISIBLE);
                bottomLayout.commentText.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.commentLayout.setVisibility(View.GONE);
                bottomLayout.commentText.setVisibility(View.GONE);
            }
            if (liveItem.isAllow_share()) {
                bottomLayout.shareButton.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.shareButton.setVisibility(View.GONE);
            }
            if (liveItem.isAllow_collect()) {
                bottomLayout.collectButton.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.collectButton.setVisibility(View.GONE);
            }

        }
        //共用评论区变量
        bottomLayout.setType("3");
        // Type "3" set above is the same type that loadComments sends with this item's id.
        bottomLayout.url = Constant.shareURL;
        //直播
        bottomLayout.shareTitle = liveItem.getLive_name();
        bottomLayout.shareContent = "";
        // Ties the bar's actions to this live item; the same id is used for the comment request.
        bottomLayout.setTargetid(liveItem.getLiveid());
        // The boolean and the icon are set together because onArticleAction later changes them as
        // a pair.
        if (liveItem.isWhetherCollect()) {
            bottomLayout.collected = true;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
        } else {
            bottomLayout.collected = false;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
        }
        if (liveItem.isWhetherLike()) {
            bottomLayout.liked = true;
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
        } else {
            bottomLayout.liked = false;
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
        }
        liveTitleView = (TextView) findViewOf(R.id.live_title);
        liveTitleView.setText(liveItem.getLive_name());
        // This call replaces the listener set on the same view earlier; both listeners finish the
        // activity.
        findViewOf(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentRecyclerView = (RecyclerView) findViewOf(R.id.comment_recycleview);

        String videoUrl = liveItem.getLive_url();
        // A new, empty center-crop ImageView serves as the player thumbnail.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Hides the player's own title and back controls; the activity's back button is used
        // instead.
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        //初始化不打开外部的旋转
        orientationUtils = new OrientationUtils(this, detailPlayer);
        orientationUtils.setEnable(false);

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // Enables touch gestures, turns off automatic rotation, sizes fullscreen by the video,
        // shows a lock button in fullscreen and plays without caching; build applies these options
        // to detailPlayer.
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        // Turning on rotation here and setting isPlayerReady marks the point from
                        // which rotation and release are allowed.
                        super.onPrepared(url, objects);
                        orientationUtils.setEnable(true);
                        isPlayerReady = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        // Leaving fullscreen returns the screen to portrait.
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }

                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        // A playback error replaces the player with the error layout.
                        super.onPlayError(url, objects);
                        errorLayout.setVisibility(View.VISIBLE);
                        detailPlayer.setVisibility(View.GONE);
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        // While locked, the orientation listener is off so rotation cannot leave
                        // fullscreen; unlocking turns it back on.
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .build(detailPlayer);

        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(LiveDetailActivity.this, true, true);
            }
        });

        // The enqueue call inside loadComments is already asynchronous, so this thread only builds
        // and submits the request.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadComments("3", liveItem.getLiveid());
            }
        });
        thread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentSent(PingEvent event) {
        // Subscribed on the MAIN thread, so the toast is created on the UI thread.
        Toast.makeText(this, "评论成功，等待审核", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentError(TextHolder holder) {
        // A null holder or empty text shows nothing.
        if (holder != null) {
            String text = holder.getText();
            if (!TextUtils.isEmpty(text)) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        // Actions are matched case-insensitively, so "LIKE" with count 5 shows 6; unrecognised
        // actions change nothing, and a null action throws at toLowerCase.
        if ("like".equals(event.getAction().toLowerCase())) {
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
            bottomLayout.liked = true;
            bottomLayout.count++;
            bottomLayout.likeCountText.setText(bottomLayout.count + "");
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
            bottomLayout.liked = false;
            bottomLayout.count--;
            bottomLayout.likeCountText.setText(bottomLayout.count + "");
        } else if ("collect".equals(event.getAction().toLowerCase())) {
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
            bottomLayout.collected = true;
        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
            bottomLayout.collected = false;
        }
    }

    /**
     * Runs on the main thread from the handler after commentList is filled; each call builds a new
     * adapter over the same shared list.
     */
    public void initCommentList() {
        //回复列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(LiveDetailActivity.this,
                LinearLayoutManager.VERTICAL, false);
        commentAdapter = new CommentAdapter(commentList, this);
        commentRecyclerView.setLayoutManager(layoutManager);
        commentRecyclerView.setAdapter(commentAdapter);

    }

    @Override
    public void onBackPressed() {
        // Portrait is restored first; if backFromWindowFull handled leaving fullscreen, the
        // activity stays open, otherwise it finishes normally.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pausing goes through getCurrentPlayer() before super.onPause, and isPaused is set
        // afterwards.
        detailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        // Resuming goes through getCurrentPlayer() and clears isPaused.
        detailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later events from reaching a destroyed activity; the player is
        // released only if it was prepared.
        EventBus.getDefault().unregister(this);
        if (isPlayerReady) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A rotation changes fullscreen only when the video is prepared and not paused, using the
        // same two true flags as the fullscreen button.
        super.onConfigurationChanged(newConfig);
         /*如果旋转了就全屏*/
        if (isPlayerReady && !isPaused) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * POSTs a JSON body with type and targetid, plus appKey and token headers from Constant. The
     * ApiResult result is turned back into JSON with Gson and mapped to Comment. Network failures
     * and unparseable bodies post RequestFailedEvent; this class has no subscriber for that event.
     */
    public void loadComments(String type, String targetid) {

        String url = Constant.URL + "app/Interaction/getUserCommentList";

        JSONObject jsonData = new JSONObject();
        // Both keys are non-null literals and both values are strings, so the catch is not
        // expected to run.
        try {
            jsonData.put("type", type);
            jsonData.put("targetid", targetid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData.toString());
        Request request = new Request.Builder().addHeader("appKey", Constant.appKey).addHeader("token", Constant.usertoken).url(url).post(body).build();
        // A new client is built on every call, using the socket factory and hostname verifier from
        // SslHelper.
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so it only posts an event and does not touch views.
                EventBus.getDefault().post(new RequestFailedEvent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // string() reads the whole body; a null parse result goes through the same failure
                // path as a network error.
                ApiResult apiResult = ApiResult.parse(response.body().string());
                if (apiResult == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                // A missing result returns without any event, so the list stays empty and no
                // adapter is attached.
                if (apiResult.getResult() == null) {
                    return;
                }
                // The result arrives as a generic object, so it is serialized back to JSON and
                // then read as a Comment.
                String resultJson = gson.toJson(apiResult.getResult());
                if (null == resultJson || "".equals(resultJson)) {
                    return;
                }
                Comment comment = gson.fromJson(resultJson, Comment.class);
                if (comment != null) {
                    // Top comments are added before normal ones, so with 2 top and 3 normal
                    // comments, indices 0 and 1 hold the top comments.
                    if (comment.getTopList() != null && comment.getTopList().size() > 0) {
                        commentList.addAll(comment.getTopList());
                    }
                    if (comment.getNormalList() != null && comment.getNormalList().size() > 0) {
                        commentList.addAll(comment.getNormalList());
                    }
                    // The list is filled on the OkHttp thread, and the handler moves adapter setup
                    // to the main thread; the message is sent even when both lists are empty.
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }
}

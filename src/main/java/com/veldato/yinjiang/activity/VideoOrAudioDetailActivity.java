/*
 * Shows one article's media detail screen: a full-screen window with a GSY video player, title,
 * play count, upload time, a bottom action bar and a comment list. onCreate reads the article id
 * and a to_comment flag from the intent and wires the views. It then sends two POST requests whose
 * callbacks fill the page: the detail response is parsed into an Article and bound to the labels,
 * action bar and player, and the comment response fills commentList and builds the RecyclerView.
 * EventBus events report like, collect and comment outcomes back to this screen. Lifecycle
 * callbacks pause, resume and release the player, with the videoPrepared and paused flags gating
 * rotation handling.
 */
package com.veldato.yinjiang.activity;

import android.content.res.Configuration;
import android.os.Bundle;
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

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Comment;
import com.veldato.module.common.Model.CommentItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.PingEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.TextHolder;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoOrAudioDetailActivity extends AppCompatActivity {
    private ImageView backButton;
    private LinearLayout errorLayout;
    private TextView retryButton;
    private TextView title;
    private TextView timeView;
    private TextView liveTitle;
    private TextView playCountView;
    StandardGSYVideoPlayer detailPlayer;
    String articleid;
    private OrientationUtils orientationUtils;
    /**
     * Becomes true only in the player's onPrepared callback; until then onDestroy skips releasing
     * the player and onConfigurationChanged does not forward to it.
     */
    private boolean videoPrepared;
    private ComonEditLayout bottomLayout;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    /**
     * Read from the "to_comment" extra; when true, bindArticle opens the comment input right after
     * the article has been bound.
     */
    private boolean scrollToComment;
    /**
     * True between onPause and onResume, so configuration changes arriving while the screen is in
     * the background are not passed to the player.
     */
    private boolean paused;
    /**
     * Shared with the CommentAdapter built in setupCommentList; loadCommentList appends pinned
     * comments before normal ones, so the adapter shows them in that order.
     */
    private List<CommentItem> commentList = new ArrayList<>();
    private Article article;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated registration from crashing the screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // requestWindowFeature must run before setContentView or the framework throws, which is
        // why the layout is inflated only after it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_liveordemanddetail);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        articleid=this.getIntent().getStringExtra("article");
        scrollToComment=this.getIntent().getBooleanExtra("to_comment",false);
        initView();
        initData();
    }
    /**
     * Neither request waits for the other; each callback updates only its own part of the page, so
     * they may finish in any order.
     */
    public void initData(){
        loadArticleDetail(articleid);
        loadCommentList("1",articleid);
    }

    /**
     * Generic lookup helper: the variable being assigned decides the view type, so call sites need
     * no cast, and a wrong id or type shows up as a ClassCastException at that assignment.
     */
    protected <T extends View> T $(@IdRes int viewId) {
        return super.findViewById(viewId);
    }
    public void initView(){

        backButton=$(R.id.back);
        backButton.bringToFront();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailPlayer=this.$(R.id.detail_player);
        title=$(R.id.title);
        playCountView =$(R.id.play_count);
        liveTitle=$(R.id.live_title);
        timeView=$(R.id.time);
        errorLayout=$(R.id.error_layout);
        retryButton=$(R.id.tryagin);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.$(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomLayout=$(R.id.bottom_layout);
        detailPlayer=this.$(R.id.detail_player);
        commentRecycler=$(R.id.comment_recycleview);
        // The action bar stays hidden until bindArticle knows which actions the article allows.
        bottomLayout.setVisibility(View.GONE);
        // The player's own title and back button are hidden; the activity's back button, brought
        // to the front above, closes the screen instead.
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        //外部辅助的旋转
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);
        // Rotates the screen through orientationUtils first, then moves the player into window
        // fullscreen with action bar and status bar hidden.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(VideoOrAudioDetailActivity.this,  true, true);

            }
        });
    }

    public void showCommentInput(){
        bottomLayout.performCommentClick();
    }
    /**
     * Called only from the detail request's success callback, once the Article has been parsed;
     * fills the labels, configures the action bar from the article's allow flags and builds the
     * player for the article URL.
     */
    public void bindArticle(Article article){
        title.setText(article.getTitle());
        playCountView.setText("播放"+article.getCount_play()+"次");
        timeView.setText("上传于"+ DateUtils.formatDateDot(article.getUpdatetime()));
        liveTitle.setText(article.getTitle());
        bottomLayout.bringToFront();
        // Seeds the like counter that onArticleAction later changes: with 12 likes here, a "like"
        // event shows 13 and a following "unlike" shows 12 again.
        bottomLayout.count = article.getLikeNumber();
        // The empty-string prefix turns the int into text; passing the bare int to setText would
        // be read as a string resource id.
        bottomLayout.likeCountText.setText(""+article.getLikeNumber());
        bottomLayout.commentCountText.setText(""+article.getCommentNumber());
        // The whole bar hides only when all four flags are false; for example, an article allowing
        // only comments shows the bar with the like, share and collect controls hidden.
        if(!article.isAllow_collect()&&!article.isAllow_comment()&&!article.isAllow_like()&&!article.isAllow_share()){
            bottomLayout.setVisibility(View.GONE);
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
            if(article.isAllow_like()){
                bottomLayout.likeLayout.setVisibility(View.VISIBLE);
            }else {
                bottomLayout.likeLayout.setVisibility(View.GONE);
            }
            if(article.isAllow_comment()){
                bottomLayout.commentLayout.setVisibility(View.VISIBLE);
                bottomLayout.commentText.setVisibility(View.VISIBLE);
            }else {
                bottomLayout.commentLayout.setVisibility(View.GONE);
                bottomLayout.commentText.setVisibility(View.GONE);
            }
            if(article.isAllow_share()){
                bottomLayout.shareButton.setVisibility(View.VISIBLE);
            }else {
                bottomLayout.shareButton.setVisibility(View.GONE);
            }
            if(article.isAllow_collect()){
                bottomLayout.collectButton.setVisibility(View.VISIBLE);
            }else {
                bottomLayout.collectButton.setVisibility(View.GONE);
            }
        }

        // The bar receives its type, share link, share title and the article id as the target of
        // its actions.
        bottomLayout.setType("1");
        bottomLayout.url = Constant.shareURL;
        bottomLayout.shareTitle = article.getTitle();
        bottomLayout.shareContent = "";
        bottomLayout.setTargetid(article.getArticleid());
        // Starts the collect and like states and icons from the server's answer; onArticleAction
        // flips them later without reloading the article.
        if(article.isWhetherCollect()){
            bottomLayout.collected = true;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
        }else {
            bottomLayout.collected = false;
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
        }
        if(article.isWhetherLike()){
            bottomLayout.liked = true;
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
        }else {
            bottomLayout.liked = false;
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
        }
        // Rotation stays off and caching is disabled; the URL comes from the article, and the
        // callbacks below tie player state to orientationUtils and the error layout.
        GSYVideoOptionBuilder gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        gsyVideoOptionBuilder
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(article.getArticle_url())
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    // Rotation and fullscreen are enabled only once playback is ready, and
                    // videoPrepared marks the player as safe to release and to rotate.
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        videoPrepared = true;

                    }



                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        //恢复竖屏播放
                        if (orientationUtils != null) {

                            orientationUtils.backToProtVideo();
                        }
                    }

                    // A playback error swaps the player out for the error layout.
                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        //播放出错时显示错误布局
                        errorLayout.setVisibility(View.VISIBLE);
                        detailPlayer.setVisibility(View.GONE);
                    }


                }).setLockClickListener(new LockClickListener() {
                    // While the player is locked, automatic rotation is turned off, and unlocking
                    // turns it back on.
                    @Override
                    public void onClick(View view, boolean lock) {
                        //配合下方的onConfigurationChanged
                        if (orientationUtils != null) {

                            orientationUtils.setEnable(!lock);
                        }
                    }
                }).build(detailPlayer);
        // Runs last so the comment controls already have their visibility set before the comment
        // click is triggered.
        if(scrollToComment){
            showCommentInput();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentSent( PingEvent pingEvent) {
        Toast.makeText(this,"评论成功，等待审核",Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentError(TextHolder textHolder){
        if(textHolder!=null){
            String content=textHolder.getText();
            if(!TextUtils.isEmpty(content)){
                Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent articleActionEvent){
        if("like".equals(articleActionEvent.getAction().toLowerCase())){
            bottomLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
            bottomLayout.liked=true;
            bottomLayout.count++;
            bottomLayout.likeCountText.setText(""+(bottomLayout.count ));
            Toast.makeText(this,"点赞成功",Toast.LENGTH_SHORT).show();
        }else if("unlike".equals(articleActionEvent.getAction().toLowerCase())){
            bottomLayout.likeButton.setImageResource(R.mipmap.common_like);
            bottomLayout.liked=false;
            bottomLayout.count--;
            bottomLayout.likeCountText.setText(""+(bottomLayout.count ));
            Toast.makeText(this,"取消点赞成功",Toast.LENGTH_SHORT).show();
        }else if("collect".equals(articleActionEvent.getAction().toLowerCase())){
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
            bottomLayout.collected=true;
            Toast.makeText(this,"收藏成功",Toast.LENGTH_SHORT).show();
        }else if("uncollect".equals(articleActionEvent.getAction().toLowerCase())){
            bottomLayout.collectButton.setImageResource(R.mipmap.common_collect);
            bottomLayout.collected=false;
            Toast.makeText(this,"取消收藏成功",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a new adapter over the shared commentList on each call, so rows appended before the
     * call are shown.
     */
    public void setupCommentList(){
        LinearLayoutManager layoutManager=new  LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        commentAdapter=new CommentAdapter(commentList,this);
        commentRecycler.setLayoutManager(layoutManager);
        commentRecycler.setAdapter(commentAdapter);
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this) ) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        // getCurrentPlayer targets the player now on screen, so playback pauses whether or not the
        // fullscreen window is showing.
        detailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        paused=true;
    }
    @Override
    protected void onResume() {
        detailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        paused=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(videoPrepared){
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (videoPrepared&&!paused) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
        //如果旋转了就全屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * Posts the article id; an empty response body is ignored, otherwise the body is parsed
     * straight into an Article, kept in the field and bound to the screen.
     */
    public void loadArticleDetail(String articleid){
        JSONObject requestParams=new JSONObject();
        try{
            requestParams.put("articleid",articleid);

        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.newsArticleDetails, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson=new Gson();
                if(!TextUtils.isEmpty(jsonString)){
                    article=gson.fromJson(jsonString,Article.class);
                    bindArticle(article);
                }
            }

            @Override
            public void onFailure(String errorMessage){
               // A failed request posts RequestFailedEvent and leaves the page as it is.
               EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }
    /**
     * Posts type and target id; on a non-empty response, pinned comments are appended before
     * normal ones (2 pinned and 5 normal give 7 rows, pinned first), and the list is built even
     * when both are empty.
     */
    public void loadCommentList(String type,String targetId){
        JSONObject requestParams=new JSONObject();
        try{
            requestParams.put("type",type);
            requestParams.put("targetid",targetId);

        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.getUserCommentList, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson=new Gson();
                if(!TextUtils.isEmpty(jsonString)){
                   Comment comment=gson.fromJson(jsonString,Comment.class);
                   if(comment!=null){
                       if(comment.getTopList()!=null&&comment.getTopList().size()>0){
                           commentList.addAll(comment.getTopList());
                       }
                       if(comment.getNormalList()!=null&&comment.getNormalList().size()>0){
                           commentList.addAll(comment.getNormalList());
                       }
                   }
                   setupCommentList();

                }
            }

            @Override
            public void onFailure(String errorMessage){
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

}

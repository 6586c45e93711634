/*
 * Shows one article. The id from the launching intent is posted to the article-details endpoint,
 * and the parsed reply fills the title, the bottom action bar and a web view pointed at the
 * article URL. initData checks connectivity before the request and is rerun by the retry button;
 * loadArticle's reply then decides between showArticle and the empty layout. Like, unlike, collect
 * and uncollect results arrive as ArticleActionEvent posts on the main thread and update
 * commentLayout's flags, icons and like counter in place. For that reason the activity stays
 * registered with EventBus from onCreate until onDestroy.
 */
package com.veldato.yinjiang.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.PingEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.TextHolder;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.NetworkUtils;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.widget.ComonEditLayout;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class ArticleDetailActivity extends BaseActivity {


    Article article;

    private String articleid;
    private ComonEditLayout commentLayout;


    private TextView title;

    private DWebView webView;
    private ImageView backButton;
    private RelativeLayout webViewLayout;
    private LinearLayout errorLayout;
    private TextView retryButton;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // EventBus throws when a subscriber that is already registered registers again, so
        // registration is guarded; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册活动
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_webview);
        title = (TextView) $(R.id.title);
        backButton = (ImageView) $(R.id.back);
        webView = (DWebView) $(R.id.webView);
        errorLayout = (LinearLayout) $(R.id.neterrolayout);
        webViewLayout = (RelativeLayout) $(R.id.webviewlayout);
        retryButton = (TextView) $(R.id.tryagin);
        emptyLayout = (LinearLayout) $(R.id.nocontentlayout);
        // The "article" extra holds the article id as a string, not an Article object, and the
        // same id is reused on every retry.
        articleid = getIntent().getStringExtra("article");


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailActivity.this.finish();
            }
        });
        commentLayout = (ComonEditLayout) $(R.id.bottom_layout);
        // Raised above the web view and kept hidden until showArticle knows which actions the
        // article allows.
        commentLayout.bringToFront();
        commentLayout.setVisibility(View.GONE);
        initData();


        // The header background is set only when configuration is flagged on and the config has
        // loaded; otherwise the layout's default background stays.
        if (Constant.isConfiguration) {
            if (Constant.config != null) {


                setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));

            }
        }
        // Retry reruns the connectivity check and, if the device is online, the whole request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

    }

    /**
     * When offline, only the error layout shows and no request is sent. When online, the error
     * layout is hidden and the article is fetched, and its reply later fills the views.
     */
    private void initData() {
        if (!NetworkUtils.isConnected()) {
            errorLayout.setVisibility(View.VISIBLE);
            webViewLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.VISIBLE);
            //加载文章内容
            loadArticle(articleid);


        }
    }

    /**
     * Called from loadArticle's success callback with the parsed reply. Fills the title, the
     * action bar and its share and state fields, then loads the article page.
     */
    public void showArticle(final Article article) {
        title.setText(article.getTitle());
        // Seeds the counter that onArticleAction changes locally on like and unlike, with no refetch.
        commentLayout.count = article.getLikeNumber();
        commentLayout.likeCountText.setText(article.getLikeNumber() + "");
        commentLayout.commentCountText.setText(article.getCommentNumber() + "");
        // The bar is hidden only when all four permissions are false. Otherwise each control
        // follows its own flag: for example, like allowed and everything else forbidden shows the
        // bar with only the like control.
        if (!article.isAllow_collect() && !article.isAllow_comment() && !article.isAllow_like() && !article.isAllow_share()) {
            commentLayout.setVisibility(View.GONE);
        } else {

            commentLayout.setVisibility(View.VISIBLE);
            if (article.isAllow_like()) {
                commentLayout.likeLayout.setVisibility(View.VISIBLE);
            } else {
                commentLayout.likeLayout.setVisibility(View.GONE);

            }
            if (article.isAllow_comment()) {
                commentLayout.commentLayout.setVisibility(View.VISIBLE);
                commentLayout.commentText.setVisibility(View.VISIBLE);
            } else {
                commentLayout.commentLayout.setVisibility(View.GONE);
                commentLayout.commentText.setVisibility(View.GONE);
            }
            if (article.isAllow_share()) {
                commentLayout.shareButton.setVisibility(View.VISIBLE);
            } else {
                commentLayout.shareButton.setVisibility(View.GONE);
            }
            if (article.isAllow_collect()) {
                commentLayout.collectButton.setVisibility(View.VISIBLE);
            } else {
                commentLayout.collectButton.setVisibility(View.GONE);
            }
        }
        // Type "1" and the target id tell the bar what its actions refer to, and the share fields
        // come from the same article.
        commentLayout.setType("1");
        commentLayout.url = article.getArticle_url();
        commentLayout.shareTitle = article.getTitle();
        commentLayout.shareContent = article.getContent();
        // The cover photo holds URLs joined by "|", and the first becomes the share image:
        // "a.jpg|b.jpg" gives "a.jpg". The pipe is escaped because split takes a regex. A string
        // of only pipes such as "||" splits to an empty array and gives null. An empty cover
        // leaves the share image untouched.
        if (!TextUtils.isEmpty(article.getCover_photo())) {
            String[] imgs = article.getCover_photo().split("\\|");
            if (imgs.length != 0) {
                commentLayout.shareImageUrl = imgs[0];
            } else {
                commentLayout.shareImageUrl = null;
            }
        }


        commentLayout.setTargetid(article.getArticleid());
        // The server-reported state seeds the collected and liked flags and icons, which
        // onArticleAction later flips.
        if (article.isWhetherCollect()) {
            commentLayout.collected = true;
            commentLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
        } else {
            commentLayout.collected = false;
            commentLayout.collectButton.setImageResource(R.mipmap.common_collect);
        }
        if (article.isWhetherLike()) {
            commentLayout.liked = true;
            commentLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
        } else {
            commentLayout.liked = false;
            commentLayout.likeButton.setImageResource(R.mipmap.common_like);
        }


        // Any certificate error cancels the load, so the page stays blank instead of loading after
        // a failed TLS check.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时停止加载
            }

        });
        webView.loadUrl(article.getArticle_url());


    }

    /**
     * Any PingEvent is taken to mean a comment was sent and now awaits review; main thread mode
     * lets the toast run whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentSent(PingEvent event) {
        toast("评论成功，等待审核");
    }

    /**
     * Null holders and empty text are ignored, so a toast appears only when there is a real
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommentError(TextHolder holder) {
        if (holder != null) {
            String text = holder.getText();
            if (!TextUtils.isEmpty(text))
                toast(text);
        }
    }

    /**
     * Action names are compared after lower-casing, so "Like" and "LIKE" both match, and unknown
     * actions change nothing. The like counter is changed locally: if it was seeded with 5, a like
     * shows 6 and a following unlike shows 5 again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent articleActionEvent) {
        if ("like".equals(articleActionEvent.getAction().toLowerCase())) {
            commentLayout.likeButton.setImageResource(R.mipmap.comon_like_select);
            commentLayout.liked = true;
            commentLayout.count++;
            commentLayout.likeCountText.setText(commentLayout.count + "");
        } else if ("unlike".equals(articleActionEvent.getAction().toLowerCase())) {
            commentLayout.likeButton.setImageResource(R.mipmap.common_like);
            commentLayout.liked = false;
            commentLayout.count--;
            commentLayout.likeCountText.setText(commentLayout.count + "");
        } else if ("collect".equals(articleActionEvent.getAction().toLowerCase())) {
            commentLayout.collectButton.setImageResource(R.mipmap.common_collect_select);
            commentLayout.collected = true;
        } else if ("uncollect".equals(articleActionEvent.getAction().toLowerCase())) {
            commentLayout.collectButton.setImageResource(R.mipmap.common_collect);
            commentLayout.collected = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a finished activity, and destroying the web
        // view frees its page.
        EventBus.getDefault().unregister(this);
        webView.destroy();
    }


    /**
     * Posts {"articleid": id} and, on success, hands the parsed reply to showArticle.
     */
    public void loadArticle(String articleId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("articleid", articleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.newsArticleDetails, jsonObject, new DisposeDataListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // A blank body means there is no article, so the error and web layouts are hidden
                // and the empty layout is shown.
                if (!TextUtils.isEmpty(result)) {
                    article = gson.fromJson(result, Article.class);
                    showArticle(article);
                } else {

                    errorLayout.setVisibility(View.GONE);
                    webViewLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String error) {
                // A failure is only broadcast as a RequestFailedEvent, and the layouts stay as
                // initData left them.
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });


    }
}

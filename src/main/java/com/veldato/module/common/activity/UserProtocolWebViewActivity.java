/*
 * Shows a web page from the intent's "url" extra in a DSBridge web view, under a title taken from
 * the "title" extra, and hides the loading view once progress reaches 100. EventBus events and
 * some activity results are passed on to the page's JavaScript through callHandler, so the page
 * learns of login, logout, share outcomes, session data and scan results. A file-chooser request
 * from the page is held in the static fileCallback until onActivityResult, under the select
 * request code, passes the chosen paths back as content URIs. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.veldato.module.common.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.R;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.JsShareModel;
import com.veldato.module.common.event.ContentHolder;
import com.veldato.module.common.event.FlaggedLabel;
import com.veldato.module.common.event.LoggedInEvent;
import com.veldato.module.common.event.NumberHolder;
import com.veldato.module.common.event.RefreshEvent;
import com.veldato.module.common.event.LoggedOutEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.ui.BottomInsetHelper;
import com.mingle.widget.LoadingView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

/**
 * webview抽出
 */
public class UserProtocolWebViewActivity extends BaseActivity {

    /**
     * DSBridge web view; callHandler on it calls a named JavaScript handler in the loaded page
     * with string arguments.
     */
    private DWebView webView;
    private String url;
    private ImageView backButton;

    private LoadingView loadingView;
    //标题
    private TextView title;
    private View rootLayout;

    /**
     * This instance is the one onActivityResult uses for handleFileSelectResult; the callback it
     * answers lives in the static fileCallback, not in the instance.
     */
    private  FileChooserChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Asks for camera permission under request code 1; both runnables are empty, so a grant or
        // a denial triggers nothing here.
        requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
        title = $(R.id.title);
        backButton = $(R.id.back);
        loadingView = $(R.id.loadView);
        rootLayout = $(R.id.rootlayout);

        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), $(R.id.topbglayout));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolWebViewActivity.this.finish();
            }
        });
        title.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        webView = $(R.id.webView);
        // Only onReceivedSslError is overridden; with the default URL handling, links load inside
        // this web view, and any certificate error cancels that load.
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不继续加载
            }
        });
        chromeClient = new FileChooserChromeClient();
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.loadUrl(url);
        // The helper is built with the activity and the root layout, and no reference to it is
        // kept.
        new BottomInsetHelper(UserProtocolWebViewActivity.this, rootLayout);
    }


    /**
     * Chrome client that records the page's file-chooser callback and reveals the web view when
     * loading completes.
     */
    class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Only one pending chooser callback is kept: an earlier one still unanswered is
            // completed with null, which WebView takes as a cancel, before the new one is stored.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            fileCallback = filePathCallback;

            // Returning true means the app must later call filePathCallback itself; no picker is
            // started here, so the answer has to come through handleFileSelectResult.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Acts only at exactly 100; progress values below that leave the spinner showing.
            if (newProgress == 100) {
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }

        /**
         * requestCode and resultCode are not read; the outcome depends on the intent alone. Each
         * path that finds a pending callback answers it once and clears it, because WebView
         * expects one reply per chooser request.
         */
        public void handleFileSelectResult(int requestCode, int resultCode, Intent intent) {
            if (fileCallback == null) {

                return;
            }
            if (intent == null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
                return;
            }
            // Chosen files arrive as path strings under the "select_result" extra; if the extra is
            // missing, that counts as a cancel.
            selectedFiles = intent.getStringArrayListExtra("select_result");
            if (selectedFiles == null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
                return;
            }

            // Each path becomes a content URI through AppContext.getUriForFile, in the same order;
            // for example, two paths give a two-element array.
            Uri[] results = new Uri[selectedFiles.size()];
            for (int i = 0; i < selectedFiles.size(); i++) {
                results[i] = AppContext.getUriForFile(AppContext.getContext(),
                        new File(selectedFiles.get(i)));
            }
            fileCallback.onReceiveValue(results);
            fileCallback = null;
            selectedFiles.clear();
        }
    }

    /**
     * Routes onActivityResult to the chooser handler; it has to differ from 1 (scan) and 100
     * (login), which are handled first.
     */
    private int requestCodeSelect = 1001;
    private ArrayList<String> selectedFiles;
    /**
     * Replaced by the count in each NumberHolder event; holds 6 until one arrives.
     */
    private int photoNumber = 6;
    /**
     * Static, so one pending chooser callback is shared by all instances of this activity and by
     * every chrome client object.
     */
    public static ValueCallback<Uri[]> fileCallback;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jsShare(JsShareModel model) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSessionData(ContentHolder holder) {
        // Sends the holder's content as the only argument to the page's nativeGetBackSessionData
        // handler.
        webView.callHandler("nativeGetBackSessionData",new String[]{holder.getContent()});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareResult(FlaggedLabel label) {
        // Maps the enabled flag to one of two handlers that take no arguments: nativeShareSuccess
        // when true, nativeShareFailed otherwise.
        if (label.isEnabled()) {
            webView.callHandler("nativeShareSuccess", new String[]{});
        } else {
            webView.callHandler("nativeShareFailed", new String[]{});
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPhotoNumber(NumberHolder holder) {
        photoNumber = holder.getNumber();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogout(LoggedOutEvent event) {
        webView.callHandler("userLogout", new String[]{});
    }

    /**
     * 取消登录刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelLogin(RefreshEvent event) {
        webView.callHandler("cancelLogin", new String[]{});
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshLogin(LoggedInEvent loginEvent) {
        // Sticky, so a login posted before registration is still delivered; it sends the current
        // Constant.usertoken, then removes the sticky event so later subscribers are not told
        // again.
        webView.callHandler("nativeLoginFinished", new String[]{Constant.usertoken});
        EventBus.getDefault().removeStickyEvent(loginEvent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 is a scan: result_type 1 sends result_string to nativeScanFinished, 2 shows a
        // parse-failure toast, and other types or missing extras do nothing.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    webView.callHandler("nativeScanFinished", new String[]{result});
                } else if (bundle.getInt("result_type") == 2) {
                    toast("解析二维码失败");
                }
            }
        } else if (requestCode == 100) {
            // Code 100 is login; success is judged only by Constant.usertoken now being non-empty,
            // not by resultCode.
            if (!TextUtils.isEmpty(Constant.usertoken)) {
                webView.callHandler("nativeLoginFinished", new String[]{Constant.usertoken});
            } else {
                toast("登录失败");
            }
        } else if (requestCode == requestCodeSelect) {
            chromeClient.handleFileSelectResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Unregistering stops further event deliveries, which would otherwise call into the
        // destroyed web view.
        EventBus.getDefault().unregister(this);
    }

}

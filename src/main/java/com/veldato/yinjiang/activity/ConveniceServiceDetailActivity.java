/*
 * Shows a titled web page in a DWebView, loading the URL from the intent and exposing
 * `ActivityJsBridge` to the page's JavaScript. Pages with certificate errors are cancelled. A
 * loading view is replaced by the page once progress reaches 100. A result arriving for request
 * code 1 is handed to the page through the "nativeScanFinished" handler, or a toast is shown when
 * parsing failed.
 */
package com.veldato.yinjiang.activity;

import android.Manifest;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.bridge.ActivityJsBridge;
import com.mingle.widget.LoadingView;

import wendu.dsbridge.DWebView;

public class ConveniceServiceDetailActivity extends BaseActivity {
    private TextView title;
    private DWebView webView;
    private LoadingView loadingView;
    private ImageView backButton;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        // Both callbacks are empty, so the page loads whether or not the camera permission is
        // granted.
        requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
        title = (TextView) $(R.id.title);
        backButton = (ImageView) $(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getIntent().getStringExtra("title"));
        url=getIntent().getStringExtra("url");
        getIntent().getStringExtra("token");
        webView=$(R.id.webView);
        // On any SSL error the handler cancels, so a page with a bad certificate is not shown.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        loadingView= (LoadingView) $(R.id.loadView);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        // A null namespace exposes the bridge's methods to page scripts without a prefix.
        webView.addJavascriptObject(new ActivityJsBridge(this), null);
        webView.loadUrl(url);
    }

    class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only full progress swaps the views; partial progress keeps the loading view.
            if (newProgress == 100) {
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base class has run its own teardown.
        webView.destroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the QR code scan started for request code 1
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Result type 1 passes the scanned text to the page as a single argument, type 2 shows
            // a failure toast, and any other value is ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                webView.callHandler("nativeScanFinished", new String[]{result});
            } else if (bundle.getInt("result_type") == 2) {
                toast("解析二维码失败");
            }
        }
    }

}

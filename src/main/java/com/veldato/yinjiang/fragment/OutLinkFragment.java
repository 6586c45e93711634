/*
 * Full-screen page for an external URL. It has a title bar with the given title, no back button
 * and an optional configured background, above a web view with DOM storage and JavaScript on and
 * caching off. initView builds and styles the title bar, and initData configures the web view and
 * starts the load. A loading view covers the page until progress passes 70.
 */
package com.veldato.yinjiang.fragment;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;
import com.mingle.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;

import wendu.dsbridge.DWebView;

public class OutLinkFragment extends BaseFragment {
    private DWebView webView;
    private WebChromeClient chromeClient;
    private String title;
    private String url;
    private LoadingView loadingView;

    public static OutLinkFragment newInstance(String title,String url){
        OutLinkFragment fragment = new OutLinkFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView() {
        title = getArguments().getString("title");
        url = getArguments().getString("url");
        View view =View.inflate(getActivity(), R.layout.fragment_outlink,null);
        TextView textView = (TextView)view.findViewById(R.id.title);
        loadingView = (LoadingView) view.findViewById(R.id.loadView);
        webView = (DWebView) view.findViewById(R.id.webviewlayout);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        // Color.parseColor throws IllegalArgumentException if Constant.titleColor is not a valid
        // color string.
        textView.setTextColor(Color.parseColor(Constant.titleColor));
        textView.setText(title);
        setupTopBackground(view);
        return view;
    }

    public void setupTopBackground(View view){
            // The background is applied only when configuration is on and Constant.config is set.
            // The image URL comes from Constant.frame and is passed to setTopbg.
            if (Constant.isConfiguration && Constant.config != null){
                RelativeLayout topbglayout = (RelativeLayout) view.findViewById(R.id.topbglayout);
                setTopbg(Constant.frame.getTop_bg_url(),topbglayout);
            }
    }

    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true); // 开启本地DOM存储
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存加载数据
        chromeClient = new OutLinkChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Loading starts only after the settings and clients are in place, so they apply to the
        // first request.
        webView.loadUrl(url);
    }

    class OutLinkChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The page is shown at the first progress report above 70, e.g. 80, before it has
            // finished loading.
            if (newProgress > 70  || newProgress == 100){
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows one web page in a DWebView and keeps the page's login state in step with the app. onCreate
 * takes the page address from the arguments and registers for EventBus events. initView finds the
 * views, and initData then builds the address from the app key and any user token and loads it.
 * Login results from an activity, and logout or refresh events, reach the page through named
 * JavaScript handlers, and the loading view gives way to the page once progress reaches 100.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.RefreshEvent;
import com.veldato.module.common.event.LoggedOutEvent;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.bridge.FragmentJsBridge;
import com.mingle.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

public class InteractionDetailFragment extends BaseFragment {
    /**
     * Base address read from the arguments. The query parameters are appended to it with no
     * separator of their own, so any separator must already be at its end.
     */
    public String url;
    private LoadingView loadView;
    private DWebView webView;
    private ProgressChromeClient chromeClient;
    private String loadedUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        // The isRegistered check stops a second register call from being made, since EventBus
        // rejects one with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {

        // Uses webView set by initView, so initView must have run first. Any SSL error cancels the
        // load instead of proceeding.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });

        String usertoken = Constant.usertoken;

        // A null or empty token leaves out the token parameter. For example, a url ending in '?'
        // with key K and token T gives ...?appkey=K&token=T, and with no token it gives
        // ...?appkey=K.
        if (TextUtils.isEmpty(usertoken)) {
            loadedUrl = url + "appkey=" + Constant.appKey;
        } else {
            loadedUrl = url + "appkey=" + Constant.appKey + "&token=" + usertoken;
        }

        chromeClient = new ProgressChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Exposes FragmentJsBridge to page scripts under the default namespace, since null is
        // passed.
        webView.addJavascriptObject(new FragmentJsBridge(this), null);
        webView.loadUrl(loadedUrl);

    }

    public static InteractionDetailFragment newInstance(String url) {
        InteractionDetailFragment interactionDetailFragment = new InteractionDetailFragment();
        // url is kept in the arguments bundle, so a recreated fragment has it too.
        Bundle args = new Bundle();
        args.putString("url", url);
        interactionDetailFragment.setArguments(args);
        return interactionDetailFragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_interaction_detail, null);
        loadView = (LoadingView) view.findViewById(R.id.loadView);
        webView = (DWebView) view.findViewById(R.id.webviewlayout);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. A token present on return is sent to the page's
        // nativeLoginFinished handler; with no token, a toast is shown instead.
        if (requestCode == 100) {
            if (!TextUtils.isEmpty(Constant.usertoken)) {

                webView.callHandler("nativeLoginFinished", new String[]{Constant.usertoken});
            } else {
                toast("登录失败");
            }
        }
    }


    /**
     * Delivered on the main thread because it touches the WebView. The page's userLogout handler
     * gets an empty argument array.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogout(LoggedOutEvent event) {
        webView.callHandler("userLogout", new String[]{});
    }

    /**
     * Any RefreshEvent is forwarded as the page's cancelLogin handler with no arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelLogin(RefreshEvent event) {
        webView.callHandler("cancelLogin", new String[]{});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // Swaps the loading view for the web page once loading has finished.
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Lower progress values change nothing, so the loading view stays until the page
            // reports full progress.
            if (newProgress == 100) {
                loadView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        }

    }

}

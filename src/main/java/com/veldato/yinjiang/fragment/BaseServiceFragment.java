/*
 * Hosts a DSBridge web page built from a url argument plus appkey and an optional token, and
 * passes native events to the page through named JavaScript handlers. FragmentJsBridge lets the
 * page ask for login, scanning, new pages or sharing. A finished login arrives either as
 * onActivityResult code 100 or as a sticky LoggedInEvent, and both call "nativeLoginFinished" with
 * the token. Share requests come back as JsShareModel events that open ShareView, and its
 * FlaggedLabel result is reported to the page as success or failure.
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
import com.veldato.module.common.Model.JsShareModel;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.FlaggedLabel;
import com.veldato.module.common.event.LoggedInEvent;
import com.veldato.module.common.event.RefreshEvent;
import com.veldato.module.common.event.LoggedOutEvent;
import com.veldato.module.common.ui.BottomInsetHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.bridge.FragmentJsBridge;
import com.veldato.yinjiang.widget.ShareView;
import com.mingle.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

public class BaseServiceFragment extends BaseFragment {
    private DWebView webView;
    private LoadingView loadingView;
    private ProgressWebChromeClient chromeClient;
    private View rootLayout;
    private String url;
    private ShareView shareView;
    private String finalUrl;
    /**
     * Keeping the url in the arguments Bundle lets it be restored when the system recreates the
     * fragment.
     */
    public static BaseServiceFragment newInstance(String url){
        BaseServiceFragment fragment = new BaseServiceFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        // Checked first because EventBus throws when an already registered subscriber registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }
    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_livilihood_service,null);
        loadingView = (LoadingView)view.findViewById(R.id.loadView);
        webView = (DWebView)view.findViewById(R.id.webviewlayout);
        rootLayout = view.findViewById(R.id.rootlayout);
        return view;
    }

    @Override
    public void initData() {
        new BottomInsetHelper(getActivity(),rootLayout);
        // Cancelling on every SSL error means a page with a certificate problem does not load.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // Returns before the chrome client, bridge, page load and ShareView are set up.
        if (TextUtils.isEmpty(url)){
            toast("访问地址为空");
            return;
        }
        String usertoken = Constant.usertoken;
        if (TextUtils.isEmpty(usertoken)) {
            // The url is appended to directly, so it must already end in "?" or "&". For example,
            // "…/svc?" becomes "…/svc?appkey=K&token=T".
            finalUrl = url + "appkey=" + Constant.appKey;
        }else {
            finalUrl = url + "appkey=" + Constant.appKey + "&token=" + usertoken;
        }
        chromeClient = new ProgressWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // With a null namespace, the page calls the bridge methods by their bare names.
        webView.addJavascriptObject(new FragmentJsBridge(this), null);
        webView.loadUrl(finalUrl);
        shareView = new ShareView(getContext());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled here; other results, such as scan code 1, are
        // ignored.
        if (requestCode == 100) {
            if (!TextUtils.isEmpty(Constant.usertoken)) {
                webView.callHandler("nativeLoginFinished", new String[]{Constant.usertoken});
            } else {
                toast("登录失败");
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogout(LoggedOutEvent event) {
            // A LoggedOutEvent is passed to the page as its "userLogout" handler.
            webView.callHandler("userLogout", new String[]{});
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelLogin(RefreshEvent event) {
        // A RefreshEvent is passed to the page as "cancelLogin".
        webView.callHandler("cancelLogin", new String[]{});
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jsShare(JsShareModel shareModel) {
        shareView.setShareData(shareModel.getUrl(),
                shareModel.getTitle(),
                shareModel.getDescription(),
                shareModel.getImage());
        // The sheet is anchored at the bottom of the root layout.
        shareView.showAtBottom(rootLayout);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareResult(FlaggedLabel event) {
        // The sheet is dismissed before the result is reported, whether the share succeeded or
        // failed.
        shareView.dismiss();
        if (event.isEnabled()) {
            webView.callHandler("nativeShareSuccess", new String[0]);
        } else {
            webView.callHandler("nativeShareFailed", new String[0]);
        }
    }
    /**
     * Sticky delivery lets a login posted before this fragment registered still reach it. Removing
     * the event afterwards stops it from being delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshLogin(LoggedInEvent refresh) {
        webView.callHandler("nativeLoginFinished", new String[]{Constant.usertoken});
        EventBus.getDefault().removeStickyEvent(refresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a progress of exactly 100 reveals the web view and hides the loading view.
            if (newProgress == 100) {
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }
        }
    }

}

/*
 * Channel page that loads an external URL in a web view and keeps a loading view in place until
 * the page reports full progress. initView reads the title and URL from the arguments and finds
 * the views. initData attaches the clients and starts the load.
 */
package com.veldato.yinjiang.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;
import com.mingle.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;

import wendu.dsbridge.DWebView;

public class OutLinkChannelFragment extends BaseFragment {
    private DWebView webView;
    private WebChromeClient chromeClient;
    private String title;
    private String url;
    private LoadingView loadingView;

    /**
     * title and url are kept in the arguments Bundle.
     */
    public static OutLinkChannelFragment newInstance(String title,String url){
        OutLinkChannelFragment fragment = new OutLinkChannelFragment();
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
        View view =View.inflate(getActivity(), R.layout.fragment_channel_outlink,null);
        TextView textView = (TextView)view.findViewById(R.id.title);
        loadingView = (LoadingView) view.findViewById(R.id.loadView);
        webView = (DWebView) view.findViewById(R.id.webviewlayout);
        return view;
    }

    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        chromeClient = new ChannelChromeClient();
        webView.setWebChromeClient(chromeClient);
        // The URL is loaded only after both clients are set, so progress and SSL errors from the
        // first request reach them.
        webView.loadUrl(url);
    }

    class ChannelChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only 100 counts as done, so the loading view stays up through all partial progress.
            if (newProgress == 100){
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

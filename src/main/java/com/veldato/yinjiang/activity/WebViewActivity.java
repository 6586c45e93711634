/*
 * Hosts a web page in a DWebView under a title bar and bridges it to native features. The page
 * calls native code through ActivityJsBridge, and native results go back through callHandler with
 * named handlers for the login token, scan result, share outcome, session data, logout and comment
 * reload. Most results arrive as EventBus events handled on the main thread, and the rest come
 * through onActivityResult, sorted by request code. A file input in the page opens a multi-image
 * picker whose chosen paths become content URIs for the page's pending callback. On destroy the
 * activity posts BaseEventMarker, which registered instances answer by asking their pages to
 * reload comments.
 */
package com.veldato.yinjiang.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.JsShareModel;
import com.veldato.module.common.event.BaseEventMarker;
import com.veldato.module.common.event.ContentHolder;
import com.veldato.module.common.event.FlaggedLabel;
import com.veldato.module.common.event.LoggedInEvent;
import com.veldato.module.common.event.NumberHolder;
import com.veldato.module.common.event.RefreshEvent;
import com.veldato.module.common.event.LoggedOutEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.ui.BottomInsetHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.bridge.ActivityJsBridge;
import com.veldato.yinjiang.callback.ShareListener;
import com.veldato.yinjiang.widget.ShareView;
import com.mingle.widget.LoadingView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebViewActivity extends BaseActivity {
    private DWebView webView;
    private TextView title;
    private ImageView backButton;
    private String url;
    /**
     * Holds the page's pending file-chooser callback; it is set when a chooser opens and nulled as
     * soon as it has been answered.
     */
    public static  ValueCallback<Uri[]> filePathCallback;
    private FileChooserClient chooserClient;
    /**
     * Request code that routes the image picker's result to handleChooserResult in
     * onActivityResult.
     */
    private int fileChooserRequestCode = 1001;
    /**
     * Maximum number of images the picker allows, 6 by default and replaced by each NumberHolder
     * event.
     */
    private int photoLimit=6;
    /**
     * The paths picked last time, passed to the picker as its preselection and cleared once they
     * have been delivered to the page.
     */
    private ArrayList<String> selectedPaths;
    private LoadingView loadingView;
    private View rootView;
    private ShareView shareView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);

        // Camera permission is requested with empty callbacks, so granting or refusing it changes
        // nothing on this screen.
        requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
        title=(TextView)this.$(R.id.title);
        backButton=(ImageView)this.$(R.id.back);
        loadingView=(LoadingView)this.$(R.id.loadView);
        rootView=this.$(R.id.rootlayout);
        // The custom header background is applied only when configuration has been loaded.
        if(Constant.isConfiguration&&Constant.config!=null){
            setHeadBg(Constant.frame.getTop_bg_url(),(RelativeLayout)this.$(R.id.topbglayout));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(this.getIntent().getStringExtra("title"));
        url=this.getIntent().getStringExtra("url");
        webView=(DWebView)this.$(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            // Any certificate error cancels the load instead of proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
            }
        });
        // The bridge object is added with a null namespace, so the page calls its methods without
        // a prefix.
        webView.addJavascriptObject(new ActivityJsBridge(this), null);
        chooserClient = new FileChooserClient();
        webView.setWebChromeClient(new FileChooserClient());
        webView.loadUrl(url);
        shareView=new ShareView(this);
        // Registered once the page is set up: a login made before this page opened (sticky
        // LoggedInEvent) is answered to it at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new BottomInsetHelper(this,rootView);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jsShare(JsShareModel jsShareModel){
        shareView.setShareData(jsShareModel.getUrl(), jsShareModel.getTitle(), jsShareModel.getDescription(), jsShareModel.getImage());
        shareView.showAtBottom(rootView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSessionData(ContentHolder contentHolder){
        // Sends the content to the page as the single argument of nativeGetBackSessionData.
        webView.callHandler("nativeGetBackSessionData",new String[]{contentHolder.getContent()});
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareResult(FlaggedLabel flaggedLabel){
        shareView.dismiss();
        if(flaggedLabel.isEnabled()){
            webView.callHandler("nativeShareSuccess",new String[]{});
        }else {
            webView.callHandler("nativeShareFailed",new String[]{});
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPhotoNumber(NumberHolder numberHolder){
        photoLimit=numberHolder.getNumber();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogout(LoggedOutEvent loggedOutEvent) {
        webView.callHandler("userLogout",new String[]{});

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelLogin( RefreshEvent refreshEvent) {
        webView.callHandler("cancelLogin",new String[]{});
    }
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void refreshLogin( LoggedInEvent loggedInEvent) {
        webView.callHandler("nativeLoginFinished",new String[]{Constant.usertoken});
        EventBus.getDefault().removeStickyEvent(loggedInEvent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webViewClose( BaseEventMarker baseEventMarker) {
       if(webView!=null){
           webView.hasJavascriptMethod("reloadCommentPage", new OnReturnValue(){
               @Override
               public void onValue(Object val) {
                   reloadComment((Boolean)val);
               }
               public void reloadComment(Boolean isSuccess) {
                   if(isSuccess){
                       webView.callHandler("reloadCommentPage",new String[]{});
                   }
               }
           });

       }
    }
    /**
     * Sends the page's file inputs to a multi-image picker and shows the page once loading is
     * complete.
     */
    class FileChooserClient extends WebChromeClient {
         @Override
         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
             // A callback still waiting is answered with null before it is replaced, since WebView
             // expects each chooser callback to be answered.
             if (WebViewActivity.this.filePathCallback != null) {
                 WebViewActivity.this.filePathCallback.onReceiveValue(null);
                 WebViewActivity.this.filePathCallback = null;
             }
             WebViewActivity.this.filePathCallback = filePathCallback;
             MultiImageSelector.create(WebViewActivity.this)
                     .showCamera(false)
                     .count(photoLimit)
                     .multi()
                     .origin(selectedPaths)
                     .start(WebViewActivity.this,fileChooserRequestCode);
             // Returning true tells WebView that the app shows the chooser and will answer the
             // callback itself.
             return true;
         }
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
             super.onProgressChanged(view, newProgress);
             // The web view is shown and the loading view hidden only when progress reaches 100.
             if(newProgress==100){
                 webView.setVisibility(View.VISIBLE);
                 loadingView.setVisibility(View.GONE);
             }
         }
        /**
         * A null intent or a missing "select_result" list answers the page with null; otherwise
         * each path becomes a content URI in order, so 3 picked files give an array of 3 URIs.
         */
        public void handleChooserResult(int requestCode, int resultCode,Intent intent) {
            if (filePathCallback == null) {
                return;
            }
            if (intent == null) {
                filePathCallback.onReceiveValue(null);
               filePathCallback = null;
                return;
            }
            selectedPaths=intent.getStringArrayListExtra("select_result");
            if(selectedPaths==null){
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
            Uri[] uris=new Uri[selectedPaths.size()];
            for(int i=0;i<selectedPaths.size();i++){
                uris[i]= AppContext.getUriForFile(AppContext.getContext(),new File( selectedPaths.get(i)));
            }
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
            selectedPaths.clear();
        }

    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode ==1) {
            if(data!=null){
                Bundle bundle  = data.getExtras();
                if(bundle==null){
                    return;
                }
                if (bundle.getInt("result_type") ==1) {  //回传的是字符串
                    String result = bundle.getString("result_string");

                    webView.callHandler("nativeScanFinished",new String[]{result});
                } else if (bundle.getInt("result_type") ==2) {
                    toast("解析二维码失败");
                }
            }
        }else if(requestCode==100){
            if(!TextUtils.isEmpty(Constant.usertoken)){
                webView.callHandler("nativeLoginFinished",new String[]{Constant.usertoken});
            }else {
                toast("登录失败");
            }

        }else if(requestCode==fileChooserRequestCode){
            chooserClient.handleChooserResult(requestCode,resultCode,data);
        }else if(requestCode==10103||  requestCode==10104){
            //QQ分享回调
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data,new ShareListener());
            }
        }
    }
    @Override
    protected void onDestroy() {
        // BaseEventMarker is posted before unregistering, so this instance's own webViewClose
        // handler also receives it.
        super.onDestroy();
        webView.destroy();
        EventBus.getDefault().post(new BaseEventMarker());
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Splash screen that picks the title color from the app key and then branches on connectivity.
 * When online, it fires the boot-page, optional config and stored-login requests without waiting
 * on one another; offline, it restores the cached config from preferences or shows the no-network
 * state. Results land in static Constant fields (config, frame, content, app ids, user, token)
 * that other screens read. Each config response is cached under "allInfo" for the offline and
 * failure paths. Navigation away happens only from loadBootPages' callback or the offline cached
 * path, so the login and config requests are not awaited.
 */
package com.veldato.yinjiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.veldato.module.common.Model.BootModel;
import com.veldato.module.common.Model.ConfigNew;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.Model.User;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.NetworkUtils;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.module.common.widget.MultipleStatusView;
import com.veldato.yinjiang.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private MultipleStatusView statusView;
    /**
     * Values read from preferences in start and sent by the two login requests; a null name or
     * loginType skips that login.
     */
    private String name, password, loginType, openid;
    /**
     * Used for delayed navigation, so the splash stays on screen for a fixed time before the next
     * activity opens.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars(this,true);
        setContentView(R.layout.home_activity_splash);
        statusView = (MultipleStatusView) findViewById(R.id.multiplestatues);
        statusView.showContent();
        // Retry reruns the whole start sequence, which issues every request again.
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showLoading();
                toast("正在尝试重新请求!");
                start();
            }
        });
        start();

    }

    //判断运行
    public void start(){
        // Known app keys get a dark title color, and any other key falls back to white.
        if (Constant.xiuWenappKey.equals(Constant.appKey)){
            Constant.titleColor="#000000";
        }else if(Constant.ziYunappKey.equals(Constant.appKey)){
            Constant.titleColor="#333333";

        }else {
            Constant.titleColor="#FFFFFF";
        }
        setTitlelayoutVisible(false);
        if (NetworkUtils.isConnected()) {
            loadBootPages();
            if (Constant.isConfiguration){
                loadConfig();
            }
            name= PrefsHelper.getValue(this,"name",null);
            password=PrefsHelper.getSecret(this,"password",null);
            loginType=PrefsHelper.getValue(this,"loginType",null);
            openid=PrefsHelper.getValue(this,"openid",null);
            // When both a name and a loginType are stored, both logins run; each one overwrites
            // Constant.user when it succeeds, so whichever responds last decides the user.
            if (null!=name){
                loginWithPassword();
            }
            if (null!=loginType){
                autoLogin();
            }
        } else {
            // Offline, only the cached config string decides between the no-network view and
            // proceeding.
            String info=PrefsHelper.getValue(this,"allInfo",null);
            if (TextUtils.isEmpty(info)){
                getWindow().getDecorView().setBackgroundResource(R.color.white);
                statusView.showNoNetwork();

            }else {
                Gson gson=new Gson();
                // Sets the same four Constant fields that loadConfig sets, so the screens after
                // this one see the same shape of data when offline.
                Constant.config=gson.fromJson(info,ConfigNew.class);
                Constant.WEICHAT_APPID=Constant.config.getWeixinAppID();
                Constant.QQ_appid=Constant.config.getQqAPPID();
                Constant.frame=Constant.config.getBaseConfiguration().getFrame();
                Constant.content=Constant.config.getBaseConfiguration().getContent();
                // After 2000 ms opens MainActivity, and finish removes the splash from the back
                // stack.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }, 2000);
            }

        }

    }

    /**
     * Posts the stored phone and password; on a non-empty reply it sets Constant.user and
     * Constant.usertoken and writes the credentials back, with the password stored through
     * putSecret. A failure posts a RequestFailedEvent.
     */
    public void loginWithPassword() {
        String url = Constant.URL + "app/user/login";
        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.put("phone", name);
            jsonMap.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestUtils.postRequest(url, jsonMap, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                if(responseObj==null||"".equals(responseObj)){
                    return;
                }
                User user = gson.fromJson(responseObj, User.class);
                if (null != user) {
                    Constant.user = user;
                    Constant.usertoken = user.getToken();
                    PrefsHelper.putValue(SplashActivity.this,"name",name);
                    PrefsHelper.putSecret(SplashActivity.this,"password",password);
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                EventBus.getDefault().post(new RequestFailedEvent());

            }
        });
    }

    /**
     * Posts loginType, openid, a millisecond timestamp and a secret built by
     * AppContext.createSecret from the current time and Constant.appKey.
     */
    public void autoLogin(){
        String url = Constant.URL + "app/user/automaticLogin";
        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.put("loginType", loginType);
            jsonMap.put("openid", openid);
            jsonMap.put("timestamp", System.currentTimeMillis());
            jsonMap.put("secret", AppContext.createSecret(System.currentTimeMillis(), Constant.appKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(url, jsonMap, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                // Gson returns null for an empty body, so the user-null check also covers an empty
                // reply.
                User user = gson.fromJson(responseObj, User.class);
                if (null != user) {
                    Constant.user = user;
                    Constant.usertoken = user.getToken();
                    PrefsHelper.putValue(SplashActivity.this,"loginType",loginType);
                    PrefsHelper.putValue(SplashActivity.this,"openid",openid);
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                // Shows the failure reason text to the user as a toast.
                toast(reasonObj);
            }
        });

    }

    /**
     * GETs the boot pages and stores them in Constant.boots. An empty or null list opens
     * MainActivity after 2000 ms; otherwise GuideActivity opens after 1500 ms with no transition
     * animation.
     */
    public void loadBootPages() {
        String url = Constant.URL + "app/BootPage/getBootPage";
        RequestUtils.getRequest(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                List<BootModel> bootModels = gson.fromJson(responseObj, new TypeToken<List<BootModel>>() {
                }.getType());
                Constant.boots = bootModels;
                // For example, "[]" parses to an empty list and takes the MainActivity path.
                if (null == bootModels || bootModels.size() == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }, 2000);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                // no boot pages to show: on to the main screen, as when there are none
                onSuccess("[]");
            }
        });
    }

    //获取配置信息并缓存
    public  void  loadConfig(){
        // Asks for the Android configuration.
        RequestParams params = new RequestParams();
        params.put("type", "android");
        RequestUtils.getRequest(RequestUrl.getConfig,params, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson=new Gson();
                // The raw response is cached before parsing, so it is stored even when it parses
                // to null.
                PrefsHelper.putValue(SplashActivity.this,"allInfo",responseObj);
                Constant.config=gson.fromJson(responseObj, ConfigNew.class);
                // A parsed config shows the content and fills the shared fields; a null config
                // switches to the empty state on a white background.
                if(Constant.config!=null){
                    statusView.showContent();
                    Constant.WEICHAT_APPID=Constant.config.getWeixinAppID();
                    Constant.QQ_appid=Constant.config.getQqAPPID();
                    Constant.frame=Constant.config.getBaseConfiguration().getFrame();
                    Constant.content=Constant.config.getBaseConfiguration().getContent();
                }else {
                    getWindow().getDecorView().setBackgroundResource(R.color.white);
                    statusView.showEmpty();
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                // The error state is shown in every case, but a cached config is still parsed into
                // the shared fields; it returns early when there is no cache or the cache parses
                // to null.
                String info=PrefsHelper.getValue(SplashActivity.this,"allInfo",null);
                Gson gson=new Gson();
                getWindow().getDecorView().setBackgroundResource(R.color.white);
                statusView.showError();
                if (TextUtils.isEmpty(info)){
                    toast("无网络，请连接网络再试！");
                    return;
                }else {
                    Log.d("zhangsan",info);
                    Constant.config=gson.fromJson(info,ConfigNew.class);
                    if (Constant.config==null){
                        return;
                    }
                    Constant.WEICHAT_APPID=Constant.config.getWeixinAppID();
                    Constant.QQ_appid=Constant.config.getQqAPPID();
                    Constant.frame=Constant.config.getBaseConfiguration().getFrame();
                    Constant.content=Constant.config.getBaseConfiguration().getContent();
            }
            }
        });
    }
}

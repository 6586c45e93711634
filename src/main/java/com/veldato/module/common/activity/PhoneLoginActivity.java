/*
 * Signs a user in with phone number and password, and routes to registration, password recovery, a
 * hidden environment switch page and WeChat sign-in. onClick checks both fields, then starts a
 * worker thread that calls login. login posts JSON to the login endpoint through OkHttp with the
 * shared appKey and token headers. The response callback runs off the main thread, so it reports
 * results only by sending Messages to handler, which toasts them on the main thread; transport and
 * parse failures go out as a RequestFailedEvent. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, so close can finish it when a MenuStateHolder event is posted.
 */
package com.veldato.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.User;
import com.veldato.module.common.R;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.MenuStateHolder;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.module.common.ui.WechatLoginHelper;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUsername,etPassword;
    private TextView loginText,cancelText,registerTitle,forgetPwdText,loginTitle;
    private ImageView wechatLoginIcon,qqLoginIcon;

    /**
     * Last user parsed from a successful login response; the same object is also stored in
     * Constant.user.
     */
    private User user;

    /**
     * Taps on the login title since the last reset; the tenth tap opens SetPathActivity and sets
     * it back to 0.
     */
    private int count=0;
    /**
     * Created during construction on the main thread, so its messages are handled there, which
     * lets the OkHttp callback show toasts. Code 1 carries the success text and code 2 carries the
     * server's error message; both are only toasted.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                toast(msg.obj.toString());
            }else if (msg.what==2){
                toast(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without this registration close would never be
        // invoked.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_loginbyphone);
        etUsername= (EditText) $(R.id.et_username);
        etPassword= (EditText) $(R.id.et_pwd);
        loginText= (TextView) $(R.id.login_text);
        cancelText= (TextView) $(R.id.cancel);
        registerTitle= (TextView) $(R.id.register_title);
        loginTitle= (TextView) $(R.id.login_title);
        forgetPwdText= (TextView) $(R.id.forget_pwd);
        wechatLoginIcon= (ImageView) $(R.id.wechat_login);
        qqLoginIcon= (ImageView) $(R.id.qq_login);
        registerTitle.setOnClickListener(this);
        loginText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginTitle.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
    }

    /**
     * 判断字符串是否为null或空串
     *
     * @param s 待校验字符串
     * @return {@code true}: null或空串<br> {@code false}: 不为null且不为空串
     */
    public boolean isEmpty(String s) {
        // Whitespace is not trimmed, so a field holding only spaces passes the check in onClick.
        return s == null || "".equals(s);
    }

    /**
     * Runs on the main thread for each posted MenuStateHolder, and sets result code 100 before
     * finishing. The starting activity therefore receives 100 in its result instead of the default
     * code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(MenuStateHolder menuStateHolder) {
        setResult(100);
        finish();
    }

    /**
     * Returns before any reply arrives, because the call is enqueued. A JSONException while
     * building the body is only printed, and the payload is sent without the missing fields.
     * Constant.usertoken is sent as the token header even when no user is signed in yet.
     */
    public void login(String phone, String password) {
        String url = Constant.URL+"app/user/login";
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("phone",phone);
            paramJson.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramJson.toString());
        Request request = new Request.Builder()
                .addHeader("appKey",Constant.appKey)
                .addHeader("token",Constant.usertoken)
                .url(url)
                .post(requestBody).build();

        // A new client is built for every login, using the socket factory and hostname verifier
        // supplied by SslHelper.
        OkHttpClient httpClient =new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()).hostnameVerifier(SslHelper.getHostnameVerifier()).build();
        // 发送请求
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new RequestFailedEvent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body is read once as a string. A null from ApiResult.parse is handled like a
                // network failure by calling onFailure directly, which posts RequestFailedEvent.
                ApiResult apiResult = ApiResult.parse(response.body().string());
                if (apiResult == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                // A null result means the login was rejected; the server's error message is sent
                // to the handler as code 2.
                if (apiResult.getResult()==null){
                    Message msg=Message.obtain();
                    msg.what=2;
                    msg.obj=apiResult.getErrorMsg();
                    handler.sendMessage(msg);
                }else {
                    // The result object is turned back into JSON so that Gson can map it field by
                    // field onto User.
                    final String userStr = gson.toJson(apiResult.getResult());
                    if (userStr==null&&"".equals(userStr)){
                        Message msg=Message.obtain();
                        msg.what=2;
                        msg.obj=apiResult.getErrorMsg();
                        handler.sendMessage(msg);
                    }else {
                        user = gson.fromJson(userStr,User.class);
                        if (user != null) {
                            // Both fields are process-wide; requests such as register read
                            // Constant.usertoken as their token header, so later calls run as this
                            // user.
                            Constant.user = user;
                            Constant.usertoken = user.getToken();
                            Message message=Message.obtain();
                            message.what=1;
                            message.obj="登录成功";
                            // The phone is saved under "name" and the password under "password"
                            // through putSecret. SettingsActivity removes both keys on logout.
                            PrefsHelper.putValue(PhoneLoginActivity.this,"name",phone);
                            PrefsHelper.putSecret(PhoneLoginActivity.this,"password",password);
                            handler.sendMessage(message);
                            ChannelApi.loadUserChannels();
                            ChannelApi.loadDemandChannels();
                        }else {
                            Message msg=Message.obtain();
                            msg.what=2;
                            msg.obj=apiResult.getErrorMsg();
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v==loginText){
            if (isEmpty(etUsername.getText().toString())||isEmpty(etPassword.getText().toString())){
                toast("请输入用户名或者密码");
                return;
            }
            // The text is read again inside the thread, so whatever the fields hold at that moment
            // is what gets sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login(etUsername.getText().toString(),etPassword.getText().toString());
                }
            }).start();
        }else if (v==cancelText){
            finish();
        }else if (v==registerTitle){
            Intent registerIntent=new Intent(this,RegisterActivity.class);
            startActivity(registerIntent);
        }else if (v==forgetPwdText){
            Intent intent=new Intent(this, FindPasswordActivity.class);
            startActivity(intent);
        }else if (v==loginTitle){
            // 连续点击10次进入环境切换页面
            count++;
            // With count at 9, the next tap makes it 10, opens the environment page and resets it,
            // so each further switch needs ten new taps.
            if (count>=10){
                count=0;
                Intent intent=new Intent(this,SetPathActivity.class);
                startActivity(intent);
            }
        }else if (v!=qqLoginIcon&&v==wechatLoginIcon){
            // WeChat sign-in is handed to a new helper bound to this activity; it must be a v
            // equal to wechatLoginIcon to reach this branch.
            WechatLoginHelper wechatLoginHelper=new WechatLoginHelper(this);
            wechatLoginHelper.loginWithWechat();
        }
    }
}

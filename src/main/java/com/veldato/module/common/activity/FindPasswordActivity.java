/*
 * Lets a user reset a forgotten password with a phone number and an SMS code. The get-code button
 * posts the phone number through RequestUtils and, on success, disables itself and runs a
 * 60-second countdown that re-enables it. The submit button checks the four fields in order, and
 * when they pass, resetPassword sends phone, new password and code as JSON with OkHttp. That reply
 * arrives on an OkHttp thread, so it is turned into a Message for handler, which toasts and, on
 * success, opens LoginActivity and closes this screen. Network and parse failures go to EventBus
 * as RequestFailedEvent instead.
 */
package com.veldato.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.module.common.widget.SmsCodeCountDownTimer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView   submitButton;
    private EditText accountInput;
    private EditText verifyCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView getCodeButton;
    /**
     * Counts down the wait before another code can be requested; it is built in onCreate and
     * started only after a code request succeeds.
     */
    private SmsCodeCountDownTimer verifyCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);

        TextView titleText = ((TextView) $(R.id.title));
        titleText.setText("找回密码");
        backButton = (ImageView) $(R.id.back);

        if (Constant.isConfiguration) {
            if (Constant.config != null) {
                this.setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
            }
        }

        backButton.setOnClickListener(this);

        // Runs 60 s in 1 s steps, and each tick shows the whole seconds left, e.g. 42000 ms left
        // gives "请42秒重试". The callbacks use getCodeButton, which is assigned further down, but
        // they only fire after startCountDown, by which time it is set.
        verifyCodeTimer = new SmsCodeCountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("请" + (millisUntilFinished / 1000) + "秒重试");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        };

        accountInput = ((EditText) $(R.id.user_account));
        verifyCodeInput = ((EditText) $(R.id.vericode));
        getCodeButton = ((TextView) $(R.id.getcode));
        confirmPasswordInput = ((EditText) $(R.id.comfirmpwd));
        newPasswordInput = ((EditText) $(R.id.newpassword));
        submitButton = ((TextView) $(R.id.submit));

        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // All four fields are read and trimmed on every click, including the back button, so a
        // password typed with outer spaces is checked and sent without them.
        String account = accountInput.getText().toString().trim();
        String verifycode = verifyCodeInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if(v == getCodeButton){
            // Only the phone number is required to request a code; the other fields are ignored
            // here.
            if("".equals(account)){
                toast("手机号不能为空");
            }else {
                requestVerifyCode(account);
            }
        }else if (v == submitButton){
            // The checks stop at the first failure, so only one message is shown per tap.
            if("".equals(account)){
                toast("手机号不能为空");
            }else if("".equals(verifycode)){
                toast("验证码不能为空");
            }else if("".equals(newPassword)){
                toast("密码不能为空");
            }else if(newPassword.length() < 8 || newPassword.length() > 16){
                toast("请输入长度为8-16位的密码");
            }else if(!newPassword.equals(confirmPassword)){
                toast("两次输入的密码不相同");
            }else {
                resetPassword(account,newPassword,verifycode);
            }
        }else if(v == backButton){
            finish();
        }

    }


    /**
     * Takes the reset result from the OkHttp callback thread and acts on the UI. What 1 carries
     * the success text and leads to LoginActivity, and what 2 carries the server's error text and
     * leaves the screen open for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                toast(msg.obj.toString());
            } else if (msg.what == 1) {
                toast(msg.obj.toString());
                startActivity(new Intent(FindPasswordActivity.this, LoginActivity.class));
                FindPasswordActivity.this.finish();
            } else if (msg.what == 2) {
                toast(msg.obj.toString());

            }
        }
    };

    public void resetPassword(final String phone,final String password,final String code) {

        // The thread only builds the request and enqueues it; OkHttp then runs the call on its own
        // dispatcher, so the callbacks below are not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String url = Constant.URL +"app/user/forgetPassword";

                //习惯用json，封装的可以手动指定，如果不想用json也可以用string等
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phone", phone);
                    jsonObject.put("password",password);
                    jsonObject.put("code",code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(mediaType,jsonObject.toString());

                // Sends the app key and the current Constant.usertoken as headers, as the login
                // request does.
                Request request = new Request.Builder()
                        .addHeader("appKey",Constant.appKey)
                        .addHeader("token",Constant.usertoken)
                        .url(url)
                        .post(body)
                        .build();


                // A new client is built for each reset, using the socket factory and hostname
                // verifier from SslHelper.
                OkHttpClient.Builder builder = new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory());
                builder.hostnameVerifier(SslHelper.getHostnameVerifier());
                OkHttpClient okHttpClient = builder.build();

                final Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                      EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read once. If ApiResult cannot parse it, onFailure is
                        // reused, so a bad reply and a network error both end as
                        // RequestFailedEvent with no toast from handler.
                        ApiResult result = ApiResult.parse(response.body().string());
                        if (result == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message msg = Message.obtain();

                        // isStatus picks the branch: true becomes what 1 with a fixed success
                        // text, and false becomes what 2 with the server's error message.
                        if(result.isStatus()){

                            msg.what = 1;
                            msg.obj = "密码找回成功";

                        }else {
                            msg.what = 2;
                            msg.obj = result.getErrorMsg();
                        }

                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();

    }


    /**
     * Requests an SMS code for the given phone number. The button is disabled and the countdown
     * started only in onSuccess, so a failed request leaves the button usable and shows the error
     * text.
     */
    public void requestVerifyCode(String phone){

            final String url = Constant.URL +"app/user/getForgetPasswordCode";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestUtils.postRequest(url, jsonObject, new DisposeDataListener() {
                @Override
                public void onSuccess(String responseObj) {

                    getCodeButton.setEnabled(false);
                    verifyCodeTimer.startCountDown();
                    toast("验证码已发送");
                }

                @Override
                public void onFailure(String error) {
                    toast(error);
                }
            });
    }

}

/*
 * Validates the old password and a new one entered twice, posts them as JSON to the
 * change-password endpoint, and on success sends the user to the login screen. onClick runs the
 * checks in a fixed order and calls changePassword only when all of them pass. changePassword
 * builds and enqueues an OkHttp request from a background thread. The callback passes success
 * (what 1) or a server error (what 2) to a main-thread handler through a Message. Network failures
 * and replies that cannot be parsed post a RequestFailedEvent instead.
 */
package com.veldato.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.R;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.ui.SslHelper;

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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        setTitle("密码修改");

        submitButton = (TextView) $(R.id.submit);
        oldPasswordInput = (EditText) $(R.id.oldpassword);
        newPasswordInput = (EditText) $(R.id.newpassword);
        confirmPasswordInput = (EditText) $(R.id.newpasswordtwice);

        submitButton.setOnClickListener(this);

        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
    }

    /**
     * what 1 opens LoginActivity, clears the cached Constant.user and closes this screen; what 2
     * only shows the server message, keeping the form for another try. Constant.usertoken is not
     * touched here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                toast(msg.obj.toString());
                startActivity(new Intent(ChangePasswordActivity.this,LoginActivity.class));
                Constant.user = null;
                finish();
            }
            else if(msg.what==2) {
                toast(msg.obj.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Passwords are read without trimming, so spaces count toward the length and must
            // match exactly.
            String oldpassword = oldPasswordInput.getText().toString();
            String newpassword = newPasswordInput.getText().toString();
            String confirmpassword = confirmPasswordInput.getText().toString();

            // The checks stop at the first failure, so each tap shows only one message.
            if("".equals(oldpassword)) {
                toast("请输入原密码");
                return;
            }
            if("".equals(newpassword)) {
                toast("请输入新密码");
                return;
            }
            if("".equals(confirmpassword)) {
                toast("请再次输入新密码");
                return;
            }
            // Only the new password's length is checked, from 8 to 16 inclusive: 8 or 16
            // characters pass, 7 or 17 fail. Equality is tested afterwards, so a short mismatched
            // pair reports the length error first.
            if(newpassword.length()<8||newpassword.length()>16) {
                toast("请输入长度为8-16位的新密码");
                return;
            }
            if(!newpassword.equals(confirmpassword)) {
                toast("两次输入的密码不一样");
                return;
            }
            changePassword(oldpassword,newpassword);
        }
    }

    public void changePassword(final String oldPassword, final String newPassword){
        new Thread(new Runnable() {
            @Override
            public void run(){
                String url = Constant.URL+"app/user/changePassword";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("oldPassword", oldPassword);
                    jsonParams.put("newPassword", newPassword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());
                // The token header, read from Constant.usertoken when the request is built, tells
                // the server whose password to change.
                Request request = new Request.Builder().addHeader("appKey", Constant.appKey).addHeader("token",Constant.usertoken).url(url).post(requestBody).build();
                OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()).hostnameVerifier(SslHelper.getHostnameVerifier()).build();
                Call call = okHttpClient.newCall(request);
                // The callbacks run on an OkHttp worker thread, so results go through the handler
                // instead of touching views here.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ApiResult result = ApiResult.parse(response.body().string());
                        if (result == null) {
                            // A null parse result is treated like a network failure and posts the
                            // same event.
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message = Message.obtain();
                        if(result.isStatus()) {
                            message.what = 1;
                            message.obj = "密码修改成功";
                        } else {
                            message.what = 2;
                            message.obj = result.getErrorMsg();
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }
}

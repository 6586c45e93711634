/*
 * Binds a phone number to an account that arrived through a third-party login, then logs in with
 * that login type and openid. onCreate reads loginType and openid from the launching Intent and
 * routes clicks on three views to onClick. Requesting a code calls requestVerifyCode, which on a
 * non-empty reply starts a 60-second countdown and disables the button until onFinish turns it
 * back on. Finishing calls bindPhone, whose success starts a nested automatic-login request. That
 * request's success stores the user and token in Constant, saves loginType and openid in
 * preferences, posts BindSuccessEvent and closes the screen.
 */
package com.veldato.module.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.R;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.User;
import com.veldato.module.common.event.BindSuccessEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.widget.SmsCodeCountDownTimer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView finishButton;
    private TextView getCodeButton;
    private SmsCodeCountDownTimer countDownTimer;
    private ImageView backButton;

    /**
     * Both values come from the launching Intent's extras, are null if absent, and are passed
     * unchanged to the bind request and the auto-login request.
     */
    String loginType;
    String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);

        loginType = getIntent().getStringExtra("loginType");
        openid = getIntent().getStringExtra("openid");

        // 60000 ms in total with 1000 ms ticks. The label shows whole seconds because of integer
        // division: with 59999 ms left it shows 59.
        countDownTimer = new SmsCodeCountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("请" + millisUntilFinished / 1000 + "秒重试");
            }

            @Override
            public void onFinish() {
                // This is the only place the button is enabled again after a successful code
                // request disabled it.
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        };

        setTitle("绑定手机号");
        accountInput = (EditText) $(R.id.user_account);
        codeInput = (EditText) $(R.id.vericode);
        passwordInput = (EditText) $(R.id.password);
        finishButton = (TextView) $(R.id.finish);
        getCodeButton = (TextView) $(R.id.getcode);
        backButton = (ImageView) $(R.id.back);

        TextView tv_bind_phone = (TextView) $(R.id.tv_bind_phone);
        // Tells the user that a number not yet registered will create a new account, named with
        // the app title string resource.
        tv_bind_phone.setText("如果该手机未注册过，将生成新的"+getString(R.string.app_title) +"账号");

        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so input made only of spaces is treated as empty.
        String phone = accountInput.getText().toString().trim();
        String vericode = codeInput.getText().toString().trim();

        // Clicks are matched by identity against the three views given this listener in onCreate.
        if (v == getCodeButton) {

            if ("".equals(phone)) {
                toast("手机号不能为空");
                return;
            } else {
                requestVerifyCode(phone);
            }
        } else if (v == finishButton) {
            if ("".equals(phone)) {
                toast("手机号不能为空");
                return;
            }else if("".equals(vericode)) {
                toast("验证码不能为空");
                return;
            }else{
                bindPhone(phone,loginType, vericode, openid);
            }
        } else if (v == backButton) {
            finish();
        }
    }

    public void bindPhone(String phone,final String loginType, String code,final String openid) {
        String url = Constant.URL + "app/user/authorizedLoginBindPhone";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("phone",phone);
            jsonParams.put("loginType", loginType);
            jsonParams.put("code",code);
            jsonParams.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestUtils.postRequest(url, jsonParams, new DisposeDataListener() {
            /**
             * 请求成功回调事件处理
             *
             * @param responseObj
             */
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                // The login step runs only when the bind reply is non-empty and Gson yields a
                // User. Otherwise nothing further happens and no message is shown.
                if (!TextUtils.isEmpty(responseObj)) {
                    User userModel = gson.fromJson(responseObj, User.class);
                    if (userModel!=null) {
                        // The User parsed from the bind reply is used only as a non-null check.
                        // The session itself comes from this second request, keyed by loginType
                        // and openid.
                        String url = Constant.URL + "app/user/automaticLogin";
                        JSONObject jsonParams = new JSONObject();
                        try {
                            jsonParams.put("loginType", loginType);
                            jsonParams.put("openid", openid);
                            jsonParams.put("timestamp", System.currentTimeMillis());
                            // The secret is computed by AppContext.createSecret from a
                            // current-time value and the app key, and is sent next to the
                            // timestamp field.
                            jsonParams.put("secret", AppContext.createSecret(System.currentTimeMillis(), Constant.appKey));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestUtils.postRequest(url, jsonParams, new DisposeDataListener() {
                            /**
                             * 请求成功回调事件处理
                             *
                             * @param responseObj
                             */
                            @Override
                            public void onSuccess(String responseObj) {
                                // When parsing yields null, nothing happens and the screen stays
                                // open without a message.
                                User userModel = new Gson().fromJson(responseObj, User.class);
                                if (userModel != null) {
                                    // The user and token are global; AdviceActivity and
                                    // ChangePasswordActivity send Constant.usertoken as their
                                    // token header.
                                    Constant.user = userModel;
                                    Constant.usertoken = userModel.getToken();

                                    toast("绑定成功");
                                    // Saves loginType and openid through PrefsHelper under keys
                                    // with the same names.
                                    PrefsHelper.putValue(BindPhoneActivity.this, "loginType", loginType);
                                    PrefsHelper.putValue(BindPhoneActivity.this, "openid", openid);
                                    // Subscribers learn that binding and login have both
                                    // completed, and finish then removes this screen from the back
                                    // stack.
                                    EventBus.getDefault().post(new BindSuccessEvent());
                                    BindPhoneActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFailure(String reasonObj) {
                                // The failure text from RequestUtils is shown as it is, and the
                                // screen stays open.
                                toast(reasonObj);

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                toast(reasonObj);
            }
        });
    }


    public void requestVerifyCode(String phone) {
        String url = Constant.URL + "app/user/getAuthorizedLoginBindPhoneCode";

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestUtils.postRequest(url, jsonParams, new DisposeDataListener() {
            /**
             * 请求成功回调事件处理
             *
             * @param responseObj
             */
            @Override
            public void onSuccess(String responseObj) {
                // The countdown starts only on a non-empty reply; an empty reply leaves the button
                // enabled and shows no message.
                if (!TextUtils.isEmpty(responseObj)) {
                    countDownTimer.startCountDown();
                    toast("验证码已发送");
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                toast(reasonObj);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks from updating the button after the screen is destroyed.
        countDownTimer.cancel();
    }
}

/*
 * Registers a new account by phone: the user asks for an SMS code, then submits the phone number,
 * code and password. onClick reads and trims the three fields, checks them, and then calls
 * sendVerifyCode or register. Each of these spawns a thread that enqueues a JSON POST through
 * OkHttp with the appKey and token headers. Callbacks run off the main thread and report through
 * handler with codes 0 (code sent), 1 (registered), 2 (registration error) and 10 (code error);
 * transport and parse failures post RequestFailedEvent. countDownTimer drives the get-code button
 * label for 60 seconds, and a ProtocolClickSpan in the agreement text sends taps back into
 * onClick.
 */
package com.veldato.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.RequestFailedEvent;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText userAccountEdit,verifyCodeEdit,passwordEdit;
    private TextView getCodeButton,finishButton,protocolText;
    private CheckBox agreeCheckBox;
    private ImageView eyeIcon;
    private ImageView backButton;
    /**
     * The initial value is replaced in onCreate by the app_title string resource, before
     * agreementText and protocolUrl are built from it.
     */
    private String appName = "示例应用";
    private String agreementText;
    private String protocolUrl;
    /**
     * Whether the password field shows plain text; it is flipped together with eyeIcon's selected
     * state.
     */
    private boolean passwordVisible=false;

    /**
     * Started from the verify-code callback when the server confirms the send, and cancelled in
     * onDestroy.
     */
    private SmsCodeCountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        appName = getResources().getString(R.string.app_title);
        agreementText = "我已经阅读了" + appName + "用户协议";
        protocolUrl = "https://admin.example/static/agreement.html?appname="+appName;

        // 60000 ms in total with a tick every 1000 ms. Each label shows the remaining ms divided
        // by 1000 as an integer, e.g. 59400 gives 59. onFinish re-enables the button and restores
        // its text.
        countDownTimer=new SmsCodeCountDownTimer(60000L,1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("请"+millisUntilFinished/1000L+"秒重试");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        };

        setTitle("手机注册");

        userAccountEdit= (EditText) $(R.id.user_account);
        verifyCodeEdit= (EditText) $(R.id.vericode);
        passwordEdit= (EditText) $(R.id.password);
        agreeCheckBox= (CheckBox) $(R.id.checkbox);
        finishButton= (TextView) $(R.id.finish);
        getCodeButton= (TextView) $(R.id.getcode);
        protocolText= (TextView) $(R.id.user_protocol);
        eyeIcon= (ImageView) $(R.id.iv_eye);
        backButton= (ImageView) $(R.id.back);

        // The header background is replaced only when a remote configuration is active;
        // Constant.frame supplies the image address.
        if (Constant.isConfiguration&&Constant.config!=null){
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);

        // appName follows the fixed six-character prefix of agreementText, so indexOf returns 6.
        // For example, a four-character name gives a color and click range of 6 to 10.
        int index = agreementText.indexOf(appName);
        int appNameLength = appName.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreementText);
        //设置指定位置文字的颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_color)), index, index + appNameLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The span wraps this activity as its listener. setMovementMethod below is needed, or taps
        // on the span are never delivered.
        spannableStringBuilder.setSpan(new ProtocolClickSpan(this), index, index + appNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(spannableStringBuilder);
    }

    /**
     * Code 0 toasts and disables the get-code button until the countdown's onFinish. Code 1
     * toasts, opens LoginActivity and closes this screen. Codes 2 and 10 only toast the server's
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           if (msg.what==0){
               toast(msg.obj.toString());
               getCodeButton.setEnabled(false);
           }else if (msg.what==1){
               toast(msg.obj.toString());
               startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
               finish();
           }else if (msg.what==2){
               toast(msg.obj.toString());
           }else if (msg.what==10){
               toast(msg.obj.toString());
           }
        }
    };

    /**
     * Forwards span taps to the wrapped listener, which is this activity. ClickableSpan passes the
     * TextView that hosts the text, so onClick receives protocolText and opens the agreement page.
     */
    private class ProtocolClickSpan extends ClickableSpan implements View.OnClickListener{

        private View.OnClickListener listener;

        public ProtocolClickSpan(View.OnClickListener onClickListener){
            this.listener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            // The view here is the widget passed by ClickableSpan, not a view the activity
            // registered itself.
            listener.onClick(v);
        }
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, including clicks on the eye icon
        // or back button.
        String account=userAccountEdit.getText().toString().trim();
        String vericode=verifyCodeEdit.getText().toString().trim();
        String password=passwordEdit.getText().toString().trim();
        if (v==getCodeButton){
            // Only an empty phone number is rejected here; no format check is made before the
            // request.
            if ("".equals(account)){
                toast("手机号不能为空");
                return;
            }
            sendVerifyCode(account);
        }else if (v==finishButton){
            if ("".equals(account)){
                toast("手机号不能为空");
                return;
            }
            if ("".equals(vericode)){
                toast("验证码不能为空");
                return;
            }
            if ("".equals(password)){
                toast("密码不能为空");
                return;
            }
            // Length is measured after trimming. For example, "  abcdefgh  " counts as 8 and
            // passes, while 7 characters fail; 16 is the highest allowed length.
            if (password.length() < 8 || password.length() > 16){
                toast("请输入长度为8-16位的密码");
                return;
            }

            // Agreement is checked last, so field errors are reported before the checkbox
            // reminder.
            if (!agreeCheckBox.isChecked()) {
                toast("请同意用户协议");
                return;
            }

            register(account,password,vericode);
        }else if (v==protocolText){
            Intent intent = new Intent(this, UserProtocolWebViewActivity.class);
            intent.putExtra("url", protocolUrl);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        }else if (v==eyeIcon){
            // HideReturnsTransformationMethod shows the raw characters;
            // PasswordTransformationMethod masks them again.
            if (!passwordVisible){
                eyeIcon.setSelected(true);
                passwordVisible=true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                eyeIcon.setSelected(false);
                passwordVisible=false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }else if (v==backButton){
            finish();
        }
    }

    /**
     * Returns at once; the request runs on its own thread and the reply comes back through
     * handler. A status of true maps to code 1, anything else to code 2 with the server's error
     * message.
     */
    public void register(String phone, String password,String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constant.URL+"app/user/register";
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("phone",phone);
                    paramJson.put("password",password);
                    paramJson.put("code",code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramJson.toString());
                Request request = new Request.Builder()
                        .addHeader("appKey",Constant.appKey)
                        .addHeader("token", Constant.usertoken)
                        .url(url)
                        .post(requestBody).build();

                // A new client is built for every call, with SslHelper's socket factory and
                // hostname verifier.
                OkHttpClient httpClient =new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()).hostnameVerifier(SslHelper.getHostnameVerifier()).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null from ApiResult.parse is sent through onFailure, so parse errors
                        // and network errors produce the same RequestFailedEvent.
                        ApiResult result = ApiResult.parse(response.body().string());
                        if (result == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message=Message.obtain();
                        if (result.isStatus()){
                            message.what=1;
                            message.obj="注册成功";
                        }else {
                            message.what=2;
                            message.obj=result.getErrorMsg();
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();

    }

    /**
     * Uses the same request pattern as register but sends only the phone number. A status of true
     * maps to code 0, while a refusal maps to code 10 with the server's error message.
     */
    public void sendVerifyCode(String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constant.URL+"app/user/getRegisterCode";
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("phone",phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramJson.toString());
                Request request = new Request.Builder()
                        .addHeader("appKey",Constant.appKey)
                        .addHeader("token", Constant.usertoken)
                        .url(url)
                        .post(requestBody).build();

                OkHttpClient httpClient =new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()).hostnameVerifier(SslHelper.getHostnameVerifier()).build();
                // 发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ApiResult result = ApiResult.parse(response.body().string());
                        if (result == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message=Message.obtain();
                        if (result.isStatus()){
                            message.what=0;
                            // The countdown starts only after the server confirms the send, so a
                            // rejected request leaves the button enabled with its normal text.
                            countDownTimer.startCountDown();
                            message.obj="验证码已发送";
                        }else {
                            message.what=10;
                            message.obj=result.getErrorMsg();
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks, which would otherwise keep writing to getCodeButton after the
        // screen is gone.
        countDownTimer.cancel();
    }
}

/*
 * Signs a user in by phone and password or through QQ or WeChat, and shares the signed-in user
 * through Constant's static fields. Password login posts to app/user/login with OkHttp from a
 * worker thread; on success it stores user and token in Constant, saves the credentials, loads
 * channels and posts a sticky LoggedInEvent. QQ and WeChat both end in authorizedLogin, which
 * either opens BindPhoneActivity or finishes sign-in via app/user/automaticLogin. The activity
 * stays on EventBus from onCreate to onDestroy and closes on MenuStateHolder or BindSuccessEvent.
 */
package com.veldato.module.common.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LoginPageBean;
import com.veldato.module.common.Model.User;
import com.veldato.module.common.R;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.BindSuccessEvent;
import com.veldato.module.common.event.LoggedInEvent;
import com.veldato.module.common.event.MenuStateHolder;
import com.veldato.module.common.event.RefreshEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.ui.BitmapBackgroundTarget;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.module.common.ui.WechatLoginHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView cancelButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;
    /**
     * Set from the parsed login reply; the same object is then placed in Constant.user.
     */
    private User loggedInUser;
    private TextView otherLoginButton;
    private RelativeLayout rootLayout;
    private TextView titleText;
    /**
     * Login page settings taken from Constant.config, assigned only when remote configuration is
     * on.
     */
    private LoginPageBean loginPageConfig;
    private ImageView logoImage;
    private ImageView usernameIcon;
    private ImageView passwordIcon;
    /**
     * Logo taps since the count last reached ten; only that branch resets it.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // it is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_login);
        setTitlelayoutVisible(false);
        // Must exist before onClick, which hands WeChat icon taps to it.
        wechatLoginHelper = new WechatLoginHelper(LoginActivity.this);
        usernameInput = (EditText) $(R.id.et_username);
        passwordInput = (EditText) $(R.id.et_pwd);
        loginButton = ((TextView) $(R.id.login_text));
        rootLayout = ((RelativeLayout) $(R.id.loginrootlayout));
        cancelButton = ((TextView) $(R.id.cancel));
        otherLoginButton = ((TextView) $(R.id.other_login));
        // Color.parseColor throws on a string it cannot parse, so Constant.titleColor must hold a
        // valid color string such as "#333333" before this screen opens.
        cancelButton.setTextColor(Color.parseColor(Constant.titleColor));
        otherLoginButton.setTextColor(Color.parseColor(Constant.titleColor));

        registerButton = ((TextView) $(R.id.register_title));
        titleText = ((TextView) $(R.id.login_title));
        forgetPasswordButton = ((TextView) $(R.id.forget_pwd));
        forgetPasswordButton.setTextColor(Color.parseColor(Constant.titleColor));
        wechatLoginIcon = ((ImageView) $(R.id.wechat_login));
        qqLoginIcon = ((ImageView) $(R.id.qq_login));
        logoImage = ((ImageView) $(R.id.login_title_pic));
        logoImage.setOnClickListener(this);
        usernameIcon = ((ImageView) $(R.id.login_icon_username));
        passwordIcon = ((ImageView) $(R.id.login_icon_pwd));

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);

        // Both callbacks are empty, so granting or refusing the permission changes nothing on this
        // screen.
        requestPermission(1, Manifest.permission.WRITE_APN_SETTINGS,
                new Runnable() {
                    public void run() {
                    }
                }, new Runnable() {
                    public void run() {
                    }
                });

        // Runs last, after every view it styles has been looked up.
        applyLoginConfig();
    }

    /**
     * 应用登录页面信息
     */
    public void applyLoginConfig() {
        // When remote configuration is off or not yet loaded, nothing here runs and the layout's
        // own images and title stay.
        if (Constant.isConfiguration && Constant.config != null) {
            titleText.setVisibility(View.GONE);
            loginPageConfig = Constant.config.getBaseConfiguration().getLoginPage();
            titleText.setText(this.getResources().getString(R.string.app_title));

            // Glide loads asynchronously, so each icon changes only when its image arrives. The
            // username and password icons are set as view backgrounds, not as image content.
            Glide.with(this).load(loginPageConfig.getUsername_icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable draw = new BitmapDrawable(LoginActivity.this.getResources(), resource);
                    usernameIcon.setBackground(draw);
                }
            });
            Glide.with(this).load(loginPageConfig.getPassword_icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable draw = new BitmapDrawable(LoginActivity.this.getResources(), resource);
                    passwordIcon.setBackground(draw);
                }
            });

            // The login button, the root layout and the register button get their images through
            // BitmapBackgroundTarget with this activity; only the logo is loaded straight into its
            // ImageView.
            Glide.with(LoginActivity.this).load(loginPageConfig.getLogin_btn_url()).asBitmap().into(new BitmapBackgroundTarget(loginButton, LoginActivity.this));
            Glide.with(LoginActivity.this).load(loginPageConfig.getLogin_bg_url()).asBitmap().into(new BitmapBackgroundTarget(rootLayout, LoginActivity.this));
            Glide.with(LoginActivity.this).load(loginPageConfig.getLogin_logo_url()).into(logoImage);
            Glide.with(LoginActivity.this).load(loginPageConfig.getRegister_btn_url()).asBitmap().into(new BitmapBackgroundTarget(registerButton, LoginActivity.this));
        }
    }

    /**
     * True for null or "" only; text of spaces such as "  " is not blank and passes the login
     * check.
     */
    public boolean isBlank(String str) {
        return (str == null) || ("".equals(str));
    }

    /**
     * Returns result code 100 to the caller and closes when a MenuStateHolder is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(MenuStateHolder holder) {
        setResult(100);
        this.finish();
    }

    /**
     * Closes the screen when a BindSuccessEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishLogin(BindSuccessEvent event) {
        this.finish();
    }

    /**
     * Both codes only toast on the main thread: what 1 carries the success text and what 2 the
     * server's error message. Closing the screen is left to the network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                toast(msg.obj.toString());
            } else if (msg.what == 2) {
                toast(msg.obj.toString());
            }
        }
    };

    /**
     * Called from the worker thread started in onClick. Sends phone and password as JSON with the
     * app key and current token headers, through a client built for each call with SslHelper's
     * socket factory and hostname verifier. enqueue returns at once, and the result comes back on
     * an OkHttp thread.
     */
    public void loginWithPassword(final String username, final String password) {

        final String url = Constant.URL + "app/user/login";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());

        Request request = new Request.Builder()
                .addHeader("appKey",Constant.appKey)
                .addHeader("token",Constant.usertoken)
                .url(url)
                .post(body)
                .build();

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
                Gson gson = new Gson();
                // An unparseable reply is passed to onFailure, so it ends as RequestFailedEvent
                // like a network error and the screen stays open.
                ApiResult result = ApiResult.parse(response.body().string());
                if (result == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }

                // A reply without a result object shows the server's error text, and the screen
                // stays open for another try.
                if (result.getResult() == null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = result.getErrorMsg();
                    handler.sendMessage(msg);
                    return;
                }
                // The result object is written back to JSON with Gson and read again as User,
                // which maps its fields by name.
                String userJson = gson.toJson(result.getResult());

                if (userJson == null && "".equals(userJson)) {

                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = result.getErrorMsg();
                    handler.sendMessage(msg);
                } else {

                    loggedInUser = gson.fromJson(userJson, User.class);
                    if (loggedInUser != null) {
                        // From here on, each request that reads Constant.usertoken, such as the
                        // headers above, carries the new token.
                        Constant.user = loggedInUser;
                        Constant.usertoken = loggedInUser.getToken();
                        Log.d("zhangsan", "login succeeded");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "登录成功";
                        // The phone number is kept with putValue under "name" and the password
                        // with putSecret under "password".
                        PrefsHelper.putValue(LoginActivity.this, "name", username);
                        PrefsHelper.putSecret(LoginActivity.this, "password", password);

                        handler.sendMessage(msg);
                        // Channel loads start before the LoggedInEvent is posted. Because that
                        // event is sticky, it also reaches subscribers that register after it is
                        // posted.
                        ChannelApi.loadUserChannels();
                        ChannelApi.loadDemandChannels();
                        EventBus.getDefault().postSticky(new LoggedInEvent());
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = result.getErrorMsg();
                        handler.sendMessage(msg);
                    }

                    // Reached after both branches, so the screen closes once a result object came
                    // back, whether or not it mapped to a User.
                    LoginActivity.this.finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        if (v == loginButton) {
            // The raw text is checked, so only empty fields are refused, and the values are sent
            // untrimmed.
            if (isBlank(usernameInput.getText().toString()) || isBlank(passwordInput.getText().toString())) {
                toast("请输入用户名或者密码");
            } else {

                // loginWithPassword only builds and enqueues the request; the field text is read
                // when this thread runs.
                new Thread(new Runnable() {
                    public void run() {
                        loginWithPassword(usernameInput.getText().toString(), passwordInput.getText().toString());
                    }
                }).start();
            }
        } else if (v == cancelButton) {
            // Tells subscribers to refresh before closing without signing in.
            EventBus.getDefault().post(new RefreshEvent());
            this.finish();
        } else if (v == registerButton) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == forgetPasswordButton) {
            startActivity(new Intent(this, FindPasswordActivity.class));
        } else if (v == logoImage) {
            // 连续点击logo十次进入路径设置页面
            count++;
            // The tenth tap opens SetPathActivity and resets the count, so each opening needs ten
            // more taps.
            if (count >= 10) {
                count = 0;
                Intent intent = new Intent(this, SetPathActivity.class);
                startActivity(intent);
            }
        } else if (v == qqLoginIcon) {
            loginWithQq();
        } else if (v == wechatLoginIcon) {
            wechatLoginHelper.loginWithWechat();
        }

    }

    private ImageView wechatLoginIcon;
    private ImageView qqLoginIcon;

    /**
     * Created in onCreate. It starts the WeChat sign-in, and the answer comes back through
     * loginWithWechat.
     */
    private WechatLoginHelper wechatLoginHelper;

    /**
     * Stops with a toast when QQ is not installed. Otherwise it makes the Tencent instance with
     * Constant.QQ_appid and starts mTencent.login from a new thread. The answer that goes on to
     * the server comes through onActivityResult with Tencent.REQUEST_LOGIN.
     */
    public void loginWithQq() {

        if (!WechatLoginHelper.isQqInstalled(this)) {
            Toast.makeText(this, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        mTencent = Tencent.createInstance(Constant.QQ_appid, this);
        new Thread(new Runnable() {
            @Override
            public void run() {

                mTencent.login(LoginActivity.this, "all", new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                        JSONObject jsonObject = (JSONObject) o;

                        try {
                            // This listener only stores the openid and token on mTencent; reading
                            // a missing key throws JSONException, which is caught.
                            String openId = jsonObject.getString("openid");
                            String token = jsonObject.getString("access_token");
                            String expires = jsonObject.getString("expires_in");
                            mTencent.setOpenId(openId);
                            mTencent.setAccessToken(token, expires);

                            mTencent.getQQToken();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();

    }

    /**
     * Set by loginWithQq and used in onActivityResult, so a QQ answer is handled only after
     * loginWithQq ran in this activity instance.
     */
    private Tencent mTencent;

    /**
     * Signs in with the account of another service: app/user/authorizedLogin, then BindPhoneActivity
     * when the account has no user yet, else automaticLogin.
     */
    private void authorizedLogin(final String loginType, JSONObject jsonObject) {
        String url = Constant.URL + "app/user/authorizedLogin";
        // Both replies in this chain are mapped to User with Gson; a null User from the first one
        // does nothing.
        RequestUtils.postRequest(url, jsonObject, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                User user = gson.fromJson(responseObj, User.class);

                // An empty userid means the outside account has no user yet, so BindPhoneActivity
                // receives the login type and openid to link a phone number.
                if (user != null) {
                    if (TextUtils.isEmpty(user.getUserid())) {
                        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("loginType", loginType);
                        intent.putExtra("openid", user.getOpenid());
                        startActivity(intent);
                    } else {
                        // Otherwise the account already has a user. The app signs in with
                        // loginType and openid from the first reply, a millisecond timestamp, and
                        // a secret that AppContext.createSecret derives from a time value and the
                        // app key.
                        String url = Constant.URL + "app/user/automaticLogin";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("loginType", user.getLoginType());
                            jsonObject.put("openid", user.getOpenid());
                            jsonObject.put("timestamp", System.currentTimeMillis());
                            jsonObject.put("secret", AppContext.createSecret(System.currentTimeMillis(), Constant.appKey));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestUtils.postRequest(url, jsonObject, new DisposeDataListener() {
                            @Override
                            public void onSuccess(String responseObj) {
                                Gson gson = new Gson();
                                User userInfo = gson.fromJson(responseObj, User.class);
                                if (userInfo != null) {
                                    Constant.user = userInfo;
                                    Constant.usertoken = userInfo.getToken();
                                    // The login type and openid saved to preferences come from the
                                    // first reply, not the second.
                                    PrefsHelper.putValue(LoginActivity.this, "loginType", user.getLoginType());
                                    PrefsHelper.putValue(LoginActivity.this, "openid", user.getOpenid());

                                    EventBus.getDefault().postSticky(new LoggedInEvent());

                                    // The screen closes only when the second reply maps to a User;
                                    // a null result leaves it open with no message.
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // A failed second request shows its error text, while a failed
                                // first request posts RequestFailedEvent.
                                toast(error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

    /** WeChat's answer to loginWithWechat, handed on by the app's WXEntryActivity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginWithWechat(SendAuth.Resp resp) {
        // Sends the code from WeChat's answer with login type "wechat", then continues on the
        // shared authorizedLogin path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginType", "wechat");
            jsonObject.put("code", resp.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        authorizedLogin("wechat", jsonObject);
    }

    /**
     * Handles the QQ login result; other request codes are not handled here. Only RESULT_OK goes
     * on: the login data sets openid and token on mTencent, the QQ profile is fetched with that
     * token, and its fields go to authorizedLogin with type "qq".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录请求码
        if (requestCode == Tencent.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                        JSONObject jsonObject = (JSONObject) o;
                        try {
                            final String openId = jsonObject.getString("openid");
                            String token = jsonObject.getString("access_token");
                            String expires = jsonObject.getString("expires_in");
                            mTencent.setOpenId(openId);
                            mTencent.setAccessToken(token, expires);

                            mTencent.getQQToken();

                            // Fetches the QQ profile; its onComplete builds the qqParams body from
                            // the profile JSON.
                            new UserInfo(LoginActivity.this, mTencent.getQQToken()).getUserInfo(new IUiListener() {

                                @Override
                                public void onComplete(Object o) {
                                    try {
                                        JSONObject qqJson = (JSONObject) o;
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("loginType", "qq");
                                            JSONObject qqParams = new JSONObject();
                                            qqParams.put("openid", openId);
                                            qqParams.put("nickname", qqJson.getString("nickname"));
                                            // The first non-empty of figureurl_qq, figureurl_qq_2
                                            // and figureurl_qq_1 becomes figureurl with every
                                            // backslash removed, e.g. "a\/b" becomes "a/b". If all
                                            // three are empty, figureurl is "".
                                            if (!TextUtils.isEmpty(qqJson.getString("figureurl_qq"))) {
                                                qqParams.put("figureurl", qqJson.getString("figureurl_qq").replace("\\", ""));
                                            } else if (!TextUtils.isEmpty(qqJson.getString("figureurl_qq_2"))) {
                                                qqParams.put("figureurl", qqJson.getString("figureurl_qq_2").replace("\\", ""));
                                            } else if (!TextUtils.isEmpty(qqJson.getString("figureurl_qq_1"))) {
                                                qqParams.put("figureurl", qqJson.getString("figureurl_qq_1").replace("\\", ""));
                                            } else {
                                                qqParams.put("figureurl", "");
                                            }
                                            qqParams.put("gender", qqJson.getString("gender"));
                                            jsonObject.put("qqParams", qqParams);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even when building qqParams stopped early on a
                                        // missing key, because that JSONException is caught above;
                                        // the body then holds only the fields put before it.
                                        authorizedLogin("qq", jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

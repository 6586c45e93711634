/*
 * Robolectric tests of the login screen, plus helpers shared with the other account tests. fill
 * and text write and read fields by id, loginAs performs a password login and waits for it,
 * signInWithQq fakes an installed QQ app and returns a login result, launchToMine opens the main
 * screen's interactive and mine tabs, and pageTold searches the main window's DWebViews for a
 * script. The tests cover a password login that stores the user, name and encrypted password and
 * notifies the web pages. They also cover local and server refusals, QQ and WeChat sign-ins for
 * bound and unbound accounts, and the toasts shown when those apps are missing.
 */
package com.veldato.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.host.AppHost;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 log in with phone and password; J5 QQ and WeChat sign-in. Shared steps for the account tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Casts to EditText, so the id must name an input field or a ClassCastException fails the
     * test.
     */
    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the TextView's current text as a String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The interactive tab's pages: DWebViews of MainActivity that were given a script containing all the parts. */
    static boolean pageTold(MainActivity main, String... parts) {
        // Walks the whole decor view tree, so pages in tabs that are not showing are included.
        for (DWebView web : webViews(main.getWindow().getDecorView(), new ArrayList<DWebView>())) {
            // Only the last script evaluated on each view is checked; an earlier match overwritten
            // by a later call is missed.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // all starts false for a view that ran no script, so that view never matches; with no
            // parts given, any view that ran a script matches.
            boolean all = js != null;
            for (String p : parts) all &= js != null && js.contains(p);
            if (all) return true;
        }
        return false;
    }

    /**
     * Depth-first: a view is added before its children, and the same list is filled and returned
     * through every level.
     */
    private static List<DWebView> webViews(View v, List<DWebView> into) {
        if (v instanceof DWebView) into.add((DWebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /** Start to MainActivity, open the interactive tab (its pages wait for login events), then the mine tab. */
    static MainActivity launchToMine() {
        MainActivity main = AppHost.launchToMain();
        // Visiting the interactive tab first creates its web pages, which pageTold inspects later;
        // the runs give each tab time to load.
        main.findViewById(com.veldato.yinjiang.R.id.secondlayout).performClick();
        AppHost.run(1000);
        main.findViewById(com.veldato.yinjiang.R.id.fifth_layout).performClick();
        AppHost.run(200);
        return main;
    }

    /** Logs in on the login screen and waits until it closes. */
    static void loginAs(String phone, String password) {
        // Builds a LoginActivity directly, so this helper does not need the main screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.et_username, phone);
        fill(login, R.id.et_pwd, password);
        login.findViewById(R.id.login_text).performClick();
        AppHost.await(login::isFinishing, 10000);
    }

    /** Taps the QQ icon with the QQ app installed and answers the sign-in it starts as the QQ app does. */
    static void signInWithQq(Activity login, String openid) {
        // Registering a package under the QQ app's name makes the screen's check for the installed
        // QQ app pass.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        ShadowActivity shadow = shadowOf(login);
        while (shadow.getNextStartedActivityForResult() != null) ; // the permission request of onCreate
        login.findViewById(R.id.qq_login).performClick();
        // The SDK starts its request asynchronously, so the test polls with peek before it takes
        // the request.
        AppHost.await(() -> shadow.peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        while (shadow.getNextStartedActivity() != null) ; // the QQ app is not an activity of this app
        // Checks the request code so the answer below is tied to the request the SDK actually
        // made.
        assertEquals(11101, request.requestCode);
        Intent result = new Intent();
        result.putExtra("key_action", "action_login");
        result.putExtra("key_error_code", 0);
        // The response JSON carries the openid the test chose, with an access token built from it,
        // so each test can sign in as a different QQ user.
        result.putExtra("key_response", "{\"ret\":0,\"openid\":\"" + openid + "\",\"access_token\":\"AT-" + openid
                + "\",\"expires_in\":7776000,\"pay_token\":\"PT\",\"pf\":\"desktop_m_qq-10000144-android-2002-\"}");
        // Delivers the result to login's onActivityResult as if the QQ app had returned.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void loginFromMineTabKeepsUserAndTellsWaitingScreens() {
        MainActivity main = launchToMine();
        // Tapping the user row while logged out must open the login screen.
        main.findViewById(com.veldato.yinjiang.R.id.userinfo_layout).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        fill(login, R.id.et_username, "13800000000");
        fill(login, R.id.et_pwd, "12345678");
        login.findViewById(R.id.login_text).performClick();
        AppHost.await(login::isFinishing, 10000);
        // Gives the login event time to reach the main screen's pages before pageTold checks them.
        AppHost.run(300);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", Constant.user.getPhone());
        // The phone is saved as the remembered name in plain text.
        assertEquals("13800000000", PrefsHelper.getValue(login, "name", null));
        // the password is kept encrypted, under the device's key
        assertNotEquals("12345678", PrefsHelper.getValue(login, "password", null));
        assertEquals("12345678", PrefsHelper.getSecret(login, "password", null));
        // The pages must have run a script that names nativeLoginFinished and carries the new
        // token.
        assertTrue(pageTold(main, "nativeLoginFinished", Constant.usertoken));
        // Leaves and reopens the mine tab before reading the name it displays.
        main.findViewById(com.veldato.yinjiang.R.id.firstlayout).performClick();
        main.findViewById(com.veldato.yinjiang.R.id.fifth_layout).performClick();
        assertEquals("示例用户", text(main, com.veldato.yinjiang.R.id.username));
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsScreenOpen() {
        AppHost.startAppAgainstBackend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.et_username, "13800000000");
        // Only the phone is filled, so the check fails locally and no request is sent.
        login.findViewById(R.id.login_text).performClick();
        assertEquals("请输入用户名或者密码", ShadowToast.getTextOfLatestToast());

        fill(login, R.id.et_pwd, "wrong-pass");
        login.findViewById(R.id.login_text).performClick();
        AppHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(login.isFinishing());
        assertNull(Constant.user);
        // A failed login stores no password at all.
        assertNull(PrefsHelper.getValue(login, "password", null));

        // An error page instead of a reply is a failed login, not a crash.
        Backend.outOfService(() -> {
            fill(login, R.id.et_pwd, "12345678");
            login.findViewById(R.id.login_text).performClick();
            AppHost.run(1000);
        }, "user/login");
        assertFalse(login.isFinishing());
        assertNull(Constant.user);
    }

    @Test
    public void qqSignInOfBoundAccountLogsInAutomatically() {
        AppHost.startAppAgainstBackend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The assertions below show that this openid is linked on the backend to 13800000000, so
        // no bind screen appears.
        signInWithQq(login, "QQOPENID0001");
        AppHost.await(login::isFinishing, 10000);

        assertEquals("13800000000", Constant.user.getPhone());
        assertFalse(Constant.usertoken.isEmpty());
        // A third-party sign-in saves its type and openid in the preferences.
        assertEquals("qq", PrefsHelper.getValue(login, "loginType", null));
        assertEquals("QQOPENID0001", PrefsHelper.getValue(login, "openid", null));
    }

    /** WeChat's answer to the sign-in, handed to the app's entry activity as the WeChat SDK does. */
    private static void answerWechat(String code, int errCode) {
        // Builds the SDK's response object by hand instead of going through the WeChat app.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        // The entry activity is built and set up, then onResp is called directly, the method the
        // SDK's handleIntent reaches.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        // Every answer, cancelled or not, must close the entry activity.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatSignInIgnoresACancelThenBindsANewAccountAndLogsInABoundOne() {
        AppHost.startAppAgainstBackend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) ; // the permission request of onCreate
        // A cancelled answer must start no screen and log no one in.
        answerWechat("WX-CODE-62", BaseResp.ErrCode.ERR_USER_CANCEL);
        AppHost.run(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Constant.user);

        // The same code now succeeds; the WeChat account is not bound yet, so the bind screen
        // follows.
        answerWechat("WX-CODE-62", BaseResp.ErrCode.ERR_OK);
        Activity bind = AppHost.awaitNext(login, 10000);
        assertTrue(bind instanceof BindPhoneActivity);
        assertEquals("wechat", bind.getIntent().getStringExtra("loginType"));
        // Takes the openid the login screen got for this code, so the binding below uses the
        // backend's own id.
        String openid = bind.getIntent().getStringExtra("openid");
        // The phone is bound straight through the backend instead of the bind screen, so the next
        // sign-in finds a bound account.
        Backend.call("user/getAuthorizedLoginBindPhoneCode", "{\"phone\":\"13910000062\"}");
        Backend.call("user/authorizedLoginBindPhone", "{\"phone\":\"13910000062\",\"loginType\":\"wechat\",\"openid\":\""
                + openid + "\",\"code\":\"" + AppHost.backend().lastSmsCode("13910000062") + "\"}");

        // The same code again, now for a bound account, logs in and closes the login screen.
        answerWechat("WX-CODE-62", BaseResp.ErrCode.ERR_OK);
        AppHost.await(login::isFinishing, 10000);
        assertEquals("13910000062", Constant.user.getPhone());
        assertEquals("wechat", PrefsHelper.getValue(login, "loginType", null));
        assertEquals(openid, PrefsHelper.getValue(login, "openid", null));
    }

    @Test
    public void qqAndWechatNeedTheirApps() {
        AppHost.startAppAgainstBackend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) ; // the permission request of onCreate
        // No QQ package is installed in this test, unlike in signInWithQq.
        login.findViewById(R.id.qq_login).performClick();
        assertEquals("您还没有安装QQ，请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.wechat_login).performClick();
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Neither tap may start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

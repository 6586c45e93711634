package com.veldato.yinjiang.bridge;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;


import com.veldato.yinjiang.Backend;

import stub.host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** What an H5 page does in the tests: its calls through DSBridge and the user who logs in for it. */
public final class Page {
    private Page() {
    }

    /** The page's window._dsbridge.call(method, JSON.stringify({data: arg})); returns the bridge's answer. */
    public static String call(WebView web, String method, Object arg) {
        try {
            Object entry = shadowOf(web).getJavascriptInterface("_dsbridge");
            java.lang.reflect.Method call = entry.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            JSONObject wrapper = new JSONObject();
            wrapper.put("data", arg == null ? JSONObject.NULL : arg);
            return (String) call.invoke(entry, method, wrapper.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The script the app last ran in the page (what callHandler hands the WebView). */
    public static String lastScript(WebView web) {
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    /** Brings up the LoginActivity that was started with this intent and logs the user in there. */
    public static LoginActivity logIn(Intent loginIntent, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(Backend.user(phone));
        ((EditText) login.findViewById(R.id.et_pwd)).setText(Backend.PASSWORD);
        login.findViewById(R.id.login_text).performClick();
        AppHost.await(() -> !Constant.usertoken.isEmpty() && login.isFinishing(), 10000);
        AppHost.run(300);
        return login;
    }

}

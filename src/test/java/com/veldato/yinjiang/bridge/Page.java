package com.veldato.yinjiang.bridge;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** What an H5 page does in the tests: its calls through DSBridge and the user who logs in for it. */
public final class Page {
    public static final String PASSWORD = "12345678";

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

    /** A user with this phone and {@link #PASSWORD}, registered at the backend stand-in once. */
    public static String user(String phone) {
        String base = "http://127.0.0.1:" + AppHost.backend().getPort() + "/app/user/";
        if (post(base + "getRegisterCode", "{\"phone\":\"" + phone + "\"}").contains("\"status\":true")) {
            post(base + "register", "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD
                    + "\",\"code\":\"" + AppHost.backend().lastSmsCode(phone) + "\"}");
        }
        return phone;
    }

    /** Brings up the LoginActivity that was started with this intent and logs the user in there. */
    public static LoginActivity logIn(Intent loginIntent, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user(phone));
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_text).performClick();
        AppHost.await(() -> !Constant.usertoken.isEmpty() && login.isFinishing(), 10000);
        AppHost.run(300);
        return login;
    }

    private static String post(String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new String(readAll(c), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (java.io.InputStream in = c.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

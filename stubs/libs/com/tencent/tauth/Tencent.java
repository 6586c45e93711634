// Stand-in for the Tencent QQ open SDK (not served by the registry): only the members this app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in and sharing go through the QQ app, which is not on this device: login starts it
 * when installed and answers onError otherwise; handleLoginData reads the result Intent the QQ
 * app returns; sharing and the share result handler answer onCancel (on the main thread).
 */
public class Tencent {

    /** Error code reported when the QQ app is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** Request code of the QQ app's sign-in; the app's onActivityResult hands it to handleLoginData. */
    public static final int REQUEST_LOGIN = 11101;

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "action_login";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Result of a share started through the QQ app. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        cancel(listener);
        return true;
    }

    /**
     * Starts the QQ app's sign-in for result (request code 11101) when the QQ app is installed;
     * the app hands its result Intent to {@link #handleLoginData}. Without it, onError.
     */
    public int login(final Activity activity, String scope, final IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE_QQ, 0);
            final Intent intent = new Intent().setClassName(PACKAGE_QQ, "com.tencent.open.agent.AgentActivity");
            intent.putExtra("key_action", ACTION_LOGIN);
            intent.putExtra("scope", scope);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, REQUEST_LOGIN);
                }
            });
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            // QQ app missing: answered below
        }
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
                }
            });
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    /**
     * Result of a login started through the QQ app: its Intent carries key_action "action_login",
     * key_error_code (0 on success) and key_response, the JSON text of openid, access_token,
     * expires_in..., which goes to onComplete as a JSONObject; an error code goes to onError
     * (key_error_msg, key_error_detail), no Intent to onCancel.
     */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        if (data == null || !ACTION_LOGIN.equals(data.getStringExtra("key_action"))) {
            cancel(listener);
            return true;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "json error", response));
        }
        return true;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    private static void cancel(final IUiListener listener) {
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }
}

// Stand-in for the Tencent QQ open SDK (not served by the registry): only the members this app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * QQ sign-in and sharing go through the QQ app, which is not on this device: login answers
 * onError, sharing and the result handlers answer onCancel. Listeners are called on the main
 * thread.
 */
public class Tencent {

    /** Error code reported when the QQ app is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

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

    public int login(Activity activity, String scope, final IUiListener listener) {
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

    /** Result of a login started through the QQ app. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        cancel(listener);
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

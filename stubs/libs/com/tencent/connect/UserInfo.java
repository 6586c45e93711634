// Stand-in for the Tencent QQ open SDK (not served by the registry): only the members this app calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * The QQ user's profile. It comes from QQ's servers for a signed-in token; no sign-in can happen
 * here, so the request answers onError (on the main thread).
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "not signed in to QQ", null));
            }
        });
    }
}

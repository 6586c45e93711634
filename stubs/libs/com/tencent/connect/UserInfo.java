// Stand-in for the Tencent QQ open SDK (not served by the registry): only the members this app calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ user's profile. It comes from QQ's servers for a signed-in token, which are outside: for
 * a token with an access token the request answers onComplete with a plain profile in the shape
 * of get_user_info (ret, nickname, gender, figureurl_qq...), else onError (on the main thread).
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
                if (token.getAccessToken() == null) {
                    listener.onError(new UiError(-1, "not signed in to QQ", null));
                    return;
                }
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ用户");
                    profile.put("gender", "男");
                    profile.put("figureurl_qq", "");
                    profile.put("figureurl_qq_1", "");
                    profile.put("figureurl_qq_2", "");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}

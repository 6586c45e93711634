/*
 * Starts WeChat sign-in through the WeChat SDK for the held Activity, and checks whether a given
 * package is installed. The result of the sign-in comes back outside this class.
 */
package com.veldato.module.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veldato.module.common.Model.Constant;

/**
 * Starts WeChat sign-in through the WeChat SDK; WeChat answers the app's entry activity.
 */
public class WechatLoginHelper {

    private final Activity activity;

    public WechatLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void loginWithWechat() {
        // The third argument, true, turns on the SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WEICHAT_APPID, true);
        // Without the WeChat app nothing is sent; the user only sees a toast.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app is registered with its id before sendReq is called.
        api.registerApp(Constant.WEICHAT_APPID);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for access to the user's profile, not only for sign-in.
        req.scope = "snsapi_userinfo";
        // The state string is sent along with the request.
        req.state = "wechat_login";
        api.sendReq(req);
    }

    public static boolean isQqInstalled(Context context) {
        try {
            // Looking up the package info throws NameNotFoundException when the package is absent,
            // which is turned into false.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Exposes methods that a web page can call to drive its hosting Activity. They start the scanner
 * or login screen for a result, finish the activity or open another web page. Share data, session
 * JSON and a number are forwarded through EventBus to registered subscribers. nativeOpenNewPage
 * keeps the raw message in Constant.webJsonString, and nativeGetSessionData later posts that value
 * back.
 */
package com.veldato.yinjiang.bridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.JsShareModel;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.event.ContentHolder;
import com.veldato.module.common.event.NumberHolder;
import com.veldato.yinjiang.activity.WebViewActivity;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJsBridge {


    private Activity context;

    public ActivityJsBridge(Activity context) {
        this.context = context;
    }

    @JavascriptInterface
    public void nativeScanCode(Object msg) {

        Intent intent = new Intent(context, CaptureActivity.class);
        // Request code 1 identifies the scan result when it returns to the activity's
        // onActivityResult.
        context.startActivityForResult(intent, 1);

    }

    @JavascriptInterface
    public void nativeCloseCurPage(Object msg) {

        Log.e("MSG", msg.toString() + "");

        context.finish();

    }

    @JavascriptInterface
    public void nativeGetSessionData(Object msg) {
        // Posts the JSON most recently stored by nativeOpenNewPage in either bridge, since both
        // write the same static Constant.webJsonString.
        EventBus.getDefault().post(new ContentHolder(Constant.webJsonString));
    }

    @JavascriptInterface
    public void nativeLogin(Object msg) {

        Intent intent = new Intent(context, LoginActivity.class);
        // Request code 100 marks the login result, the same code BaseServiceFragment checks.
        context.startActivityForResult(intent, 100);
    }

    @JavascriptInterface
    public void nativeOpenNewPage(Object msg) {

        try {
            Log.d("MSG", msg.toString() + "");
            // Stored before parsing, so even a message without url or title becomes the session
            // data that nativeGetSessionData returns.
            Constant.webJsonString = msg.toString();
            JSONObject jsOpenNewPageJsonObject = new JSONObject(msg.toString());
            Intent intent = new Intent(context, WebViewActivity.class);
            // getString throws when a key is absent, so the page must send both keys, e.g.
            // {"url":"...","title":"News"}. Otherwise the exception is only printed and no page
            // opens.
            intent.putExtra("url", jsOpenNewPageJsonObject.getString("url"));
            intent.putExtra("title", jsOpenNewPageJsonObject.getString("title"));

            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void nativeShare(Object msg) {

        // Gson maps the message's JSON fields onto JsShareModel, and BaseServiceFragment.jsShare
        // receives the event and opens the share sheet.
        JsShareModel shareModel = new Gson().fromJson(msg.toString(), JsShareModel.class);

        EventBus.getDefault().post(shareModel);


    }

    @JavascriptInterface
    public void nativeSetAcceptPicNum(Object msg) {

        // The page's number may arrive as an Integer, a Double or a string such as "3".
        int num = (int) Double.parseDouble(String.valueOf(msg));
        // For example, 3, 3.0 and "3" all give 3, and "2.7" is truncated to 2.
        EventBus.getDefault().post(new NumberHolder(num));

    }


}

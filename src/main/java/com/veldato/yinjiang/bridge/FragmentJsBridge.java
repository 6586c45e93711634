/*
 * Fragment-hosted counterpart of ActivityJsBridge offering scan, login, opening a new web page and
 * share. The scanner and login screens are started by the fragment, so their results come back to
 * the fragment's own onActivityResult. Share data goes out on EventBus as a JsShareModel. Opening
 * a page also stores the raw message in Constant.webJsonString, the static that the activity
 * bridge reads.
 */
package com.veldato.yinjiang.bridge;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.JsShareModel;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.activity.WebViewActivity;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJsBridge {
    private Fragment fragment;

    public FragmentJsBridge(Fragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void nativeScanCode(Object msg) {

        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        fragment.startActivityForResult(intent, 1);

    }

    @JavascriptInterface
    public void nativeLogin(Object msg) {

        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        // Code 100 is the one BaseServiceFragment.onActivityResult checks before telling the page
        // that login finished.
        fragment.startActivityForResult(intent, 100);
    }

    @JavascriptInterface
    public void nativeOpenNewPage(Object msg) {

        try {
            // Stored before parsing, so it is kept even if the JSON lacks a key or does not parse.
            Constant.webJsonString = msg.toString();
            JSONObject jsOpenNewPageJsonObject = new JSONObject(msg.toString());
            Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
            // Both "url" and "title" are required; a missing key throws JSONException, which is
            // printed, and no page opens.
            intent.putExtra("url", jsOpenNewPageJsonObject.getString("url"));
            intent.putExtra("title", jsOpenNewPageJsonObject.getString("title"));

            fragment.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void nativeShare(Object msg) {

        JsShareModel shareModel = new Gson().fromJson(msg.toString(), JsShareModel.class);

        // Subscribers such as BaseServiceFragment.jsShare fill in and show the share sheet from
        // this event.
        EventBus.getDefault().post(shareModel);


    }


}

// Stand-in for the Sina Weibo SDK 4.x (the served 11.x lacks WbShareHandler): only the members this app calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sharing goes through the Weibo app, which is not on this device: as the SDK does without it,
 * shareMessage (unless clientOnly) hands the text to Weibo's web share page in the browser.
 */
public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (clientOnly || message == null || message.textObject == null) {
            return;
        }
        Uri page = Uri.parse("https://service.weibo.com/share/share.php").buildUpon()
                .appendQueryParameter("title", message.textObject.text).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}

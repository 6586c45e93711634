// Stand-in for the Sina Weibo SDK 4.x (the served 11.x lacks WbShareHandler): only the members this app calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sharing goes through the Weibo app, which is not on this device: shareMessage does nothing.
 */
public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }
}

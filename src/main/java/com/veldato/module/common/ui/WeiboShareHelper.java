/*
 * Shares text, or text with an image, to Weibo through a caller-supplied WbShareHandler. Each
 * message gets a text object whose text is an app string template filled with the text and the
 * target URL. The lazily created singleton keeps the application instance so it can look up that
 * template.
 */
package com.veldato.module.common.ui;

import android.graphics.Bitmap;

import com.veldato.module.common.R;
import com.veldato.module.common.base.BaseApplication;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareHelper {

    private static volatile WeiboShareHelper instance;
    private static BaseApplication application;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static WeiboShareHelper getInstance() {
        if (instance == null) {
            synchronized (WeiboShareHelper.class) {
                if (instance == null) {
                    instance = new WeiboShareHelper();
                }
            }
        }
        return instance;
    }

    private WeiboShareHelper() {
        application = BaseApplication.getInstance();
    }

    public void shareText(String title, String text, String targetUrl, WbShareHandler handler) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject(text, targetUrl);

        // 2. 发送请求消息到微博，唤起微博分享界面
        handler.shareMessage(weiboMessage, false);
    }


    /**
     * 分享图片
     *
     * @param title     要分享的文字
     * @param bitmap    要分享的图片
     */
    public void shareImage(String title, String text, String targetUrl, Bitmap bitmap, WbShareHandler handler) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject(text, targetUrl);

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);

        weiboMessage.imageObject = imageObject;
        handler.shareMessage(weiboMessage, false);

    }


    private String formatShareText(String text, String url) {
        // String.format fills the template's placeholders with text first and url second.
        return String.format(application.getString(R.string.weibosdk_demo_share_text_template), text, url);
    }

    private TextObject buildTextObject(String text, String url) {
        TextObject textObject = new TextObject();
        textObject.text = formatShareText(text, url);
        // The description is the text repeated twice, so "hi" gives "hihi".
        textObject.description = text + text;
        return textObject;
    }
}

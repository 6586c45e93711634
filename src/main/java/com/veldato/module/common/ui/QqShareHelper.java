package com.veldato.module.common.ui;

import android.app.Activity;
import android.os.Bundle;

import com.veldato.module.common.R;
import com.veldato.module.common.base.BaseApplication;

import java.util.ArrayList;

public class QqShareHelper {

    private static volatile QqShareHelper instance;

    private QqShareHelper() {
    }

    /**
     * Double-checked locking; the volatile field stops another thread from seeing a half-built
     * instance.
     */
    public static QqShareHelper getInstance() {
        if (instance == null) {
            synchronized (QqShareHelper.class) {
                if (instance == null) {
                    instance = new QqShareHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 发送消息到QQ
     *
     * @param targetUrl    消息激活后在QQ中打开的地址
     * @param title        消息的标题
     * @param summary      消息的摘要
     * @param imageUrl     消息图片的连接
     * @param activity     当前Activity
     * @param tencent      腾讯QQ实例
     * @param listener     消息发送完成后的回调函数
     * @throws IllegalArgumentException messge=null, QQ网页分享的地址不可以为空
     * @throws NullPointerException     tencent 非法空指针
     */
    public void shareToQq(final Activity activity, String targetUrl, final String title, final String summary, final String imageUrl, final com.tencent.tauth.Tencent tencent, final com.tencent.tauth.IUiListener listener) {
        // Only targetUrl and tencent are checked. Title, summary and imageUrl may be null and are
        // put into the bundle as they are.
        if (targetUrl == null || targetUrl.length() == 0) {
            throw new IllegalArgumentException("messge=null, QQ网页分享的地址不可以为空");
        }
        if (tencent == null) {
            throw new NullPointerException("tencent 非法空指针");
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        params.putString("targetUrl", targetUrl);// 内容地址
        params.putString("imageUrl", imageUrl);// 网络图片地址
        params.putString("cflag", "其它附加功能");
        // The call runs on a new thread, so shareToQq returns before it finishes. shareToQzone
        // makes the same kind of call on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, listener);
            }
        }).start();

    }

    /**
     * 发送消息到QQ空间
     *
     * @param targetUrl 消息激活后在QQ空间中打开的地址
     * @param title     消息的标题
     * @param summary   消息的摘要
     * @param imageUrl  消息图片的连接
     * @param activity  当前Activity
     * @param tencent   腾讯QQ实例
     * @param listener  消息发送完成后的回调函数
     * @throws IllegalArgumentException messge=null, QQ网页分享的地址不可以为空
     * @throws NullPointerException     tencent 非法空指针
     */
    public void shareToQzone(final Activity activity, String targetUrl, final String title, final String summary, final String imageUrl, final com.tencent.tauth.Tencent tencent, final com.tencent.tauth.IUiListener listener) {
        if (targetUrl == null || targetUrl.length() == 0) {
            throw new IllegalArgumentException("messge=null, QQ网页分享的地址不可以为空");
        }
        if (tencent == null) {
            throw new NullPointerException("tencent 非法空指针");
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);//标题
        // The image is passed twice: once as the single imageLocalUrl and once as a one-element
        // list under imageUrl. A null imageUrl gives a list holding null.
        params.putString("imageLocalUrl", imageUrl);
        params.putString("appName", BaseApplication.getInstance().getString(R.string.app_name));
        params.putString("summary", summary);//摘要
        params.putString("targetUrl", targetUrl);//内容地址
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        tencent.shareToQzone(activity, params, listener);
    }

}

/*
 * Builds WeChat share requests and sends them through a caller-supplied IWXAPI. shareWebpage
 * checks the URL, wraps it with an optional title, description and thumbnail into a media message
 * and sends it. compressThumbnail turns a bitmap into the square JPEG bytes used as thumbnail
 * data, and ImageShareTask also uses it; generateTransaction makes the request id. A holder class
 * creates the single instance lazily.
 */
package com.veldato.module.common.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WeChatShareHelper {

    /**
     * 私有化构造函数
     */
    private WeChatShareHelper() {

    }

    /**
     * 使用惰性内部类实现单例方法
     */
    public static WeChatShareHelper getInstance() {
        // The JVM initialises InstanceHolder only on first access, so the instance is built once
        // and lazily without locking.
        return InstanceHolder.instance;
    }


    /**
     * 分享网络资源
     *
     * @param webpageUrl  地址
     * @param thumb       缩略图 Bitmap
     * @param title       标题
     * @param description 内容
     * @param transaction 区分分享
     * @param scene       分享的目标（0 朋友圈 || 非0 好友）
     * @param wxApi       IWXAPI
     */
    public void shareWebpage(String webpageUrl, Bitmap thumb, String title, String description, String transaction, int scene, IWXAPI wxApi) {
        // Only http or https addresses pass. Because && binds tighter than ||, a non-empty URL
        // fails when it starts with neither prefix.
        if (TextUtils.isEmpty(webpageUrl) || !webpageUrl.startsWith("http://") && !webpageUrl.startsWith("https://")) {
            throw new IllegalArgumentException("非法的网络资源路径");
        }
        if (wxApi == null) {
            throw new NullPointerException("IWXAPI=null 非法空指针");
        }
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = webpageUrl; //分享的地址
        WXMediaMessage msg = new WXMediaMessage(obj);
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(description)) {
            msg.description = description;
        }
        if (thumb != null) {
            // recycleSource true recycles the caller's thumb bitmap, so the caller must not draw
            // it after this call.
            msg.thumbData = compressThumbnail(thumb, true);//设置缩略图
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction(transaction); //用于区分分享
        req.message = msg;
        // Any value other than 0, not just 1, selects the chat session.
        req.scene = scene != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Appends the current milliseconds to the prefix, so "img" becomes img followed by the time,
     * and a null prefix gives the bare time. Two calls in the same millisecond with the same
     * prefix return the same id.
     */
    final String generateTransaction(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
    }

    /**
     * 裁剪为正方形缩略图
     *
     * @param src  原图
     * @param recycleSource 是否回收原图
     * @return 剪切后的bitmap 的byte[]
     */
    public static byte[] compressThumbnail(Bitmap src, boolean recycleSource) {
        // Crops without scaling: the side of the square is the shorter edge, taken from the
        // top-left corner. For a 300x200 bitmap the height is not greater, so a 200x200 square
        // made of the left 200 columns is kept.
        int desiredWidth = src.getWidth();
        int desiredHeight = src.getHeight();
        if (desiredHeight > desiredWidth) {
            desiredWidth = src.getWidth();
            desiredHeight = src.getWidth();
        } else {
            desiredWidth = src.getHeight();
            desiredHeight = src.getHeight();
        }
        // RGB_565 has no alpha, so transparent areas of the source come out black.
        Bitmap thumbnail = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbnail);
        canvas.drawBitmap(src,
                new Rect(0, 0, desiredWidth, desiredHeight),
                new Rect(0, 0, desiredWidth, desiredHeight),
                null);
        if (recycleSource) {
            src.recycle();
        }
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // Quality 100 applies no extra size reduction, so a large source gives large thumbnail
        // bytes.
        thumbnail.compress(Bitmap.CompressFormat.JPEG,100,baos);
        thumbnail.recycle();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
        }
        return bytes;
    }

    /**
     * 单例持有内部类
     */
    private static class InstanceHolder {
        private static WeChatShareHelper instance = new WeChatShareHelper();
    }


    /**
     * 分享图片类型的缩略图大小
     * width:wdith
     * height:height
     */
    public static class ImageSize {
        /**
         * Target size in pixels that ImageShareTask scales the downloaded image to before the
         * thumbnail is cropped.
         */
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}

/*
 * Runnable that shares a network image to WeChat. It downloads the image from imageUrl, scales it
 * to imageSize, turns the result into square JPEG thumbnail bytes and sends an image message
 * through api. The caller fills the package-private fields before running it, and because it reads
 * from the network it has to run off the main thread.
 */
package com.veldato.module.common.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

class ImageShareTask implements Runnable {
    WeChatShareHelper helper;
    WeChatShareHelper.ImageSize imageSize;
    int scene;
    IWXAPI api;
    String imageUrl;

    @Override
    public void run() {
        try {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = imageUrl;   //分享的图片

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            URL url = new URL(imageUrl);
            InputStream in = url.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);  // 从inputStream 解析图片

            // 缩放原始图
            Bitmap result = Bitmap.createScaledBitmap(bitmap, imageSize.getWidth(), imageSize.getHeight(), true);
            bitmap.recycle();
            msg.thumbData = WeChatShareHelper.compressThumbnail(result, true);//设置缩略图

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = helper.generateTransaction("img"); //用于区分分享
            req.message = msg;
            // Any non-zero scene sends to a chat session; zero sends to the timeline.
            req.scene = scene != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.veldato.module.common.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

    /**
     * Flatten the alpha channel of every pixel onto a white background.
     *
     * @param bitmap The Bitmap to be flatten.
     * @return A fully opaque ARGB_8888 bitmap, or null if @see bitmap is null.
     */
    public static Bitmap flattenAlphaToWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Filled in row-major order, one entry per pixel, which is the stride createBitmap below
        // expects.
        int[] allpixels = new int[width * height];

        int index = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                allpixels[index] = blendWithWhite(bitmap.getPixel(col, row));
                index++;
            }
        }

        // The source bitmap is left unchanged; a new opaque bitmap is returned.
        return Bitmap.createBitmap(allpixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blend the pixel with white, flatten an alpha pixel to a no
     * alpha pixel.
     *
     * @param pixel Pixel with alpha channel.
     * @return Pixel without alpha channel.
     */
    private static int blendWithWhite(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        red = blendChannel(red, alpha);
        int green = Color.green(pixel);
        green = blendChannel(green, alpha);
        int blue = Color.blue(pixel);
        blue = blendChannel(blue, alpha);

        return Color.rgb(red, green, blue);
    }

    /**
     * Blend a channel(ARGB)'s with alpha.
     *
     * @param channel The color channel value.
     * @param alpha   The alpha of this channel.
     * @return The blended channel value.
     */
    private static int blendChannel(int channel, int alpha) {
        // Composites over white. For example, channel 100 at alpha 128 gives 100*128/255 = 50,
        // plus 127, so 177. Alpha 0 gives 255 and alpha 255 keeps the channel.
        int ret = channel * alpha / 255 + 255 - alpha;

        if (ret > 255) {
            return 255;
        } else {
            return ret;
        }
    }

    public static Bitmap scaleToLimit(Bitmap src, int limit) {
        /**
         * Scale down the image so that its longer side is at most
         * the given limit, keeping the aspect ratio.
         */
        int width = src.getWidth();
        int height = src.getHeight();
        // Aspect ratio is width over height, so a zero height makes it infinite or NaN.
        float ratio = (float) width / height;

        float scaledWidth = width;
        float scaledHeight = height;
        // Square images take the else branch. An image already within the limit keeps its size.
        if (width > height) {
            if (width > limit) {
                scaledWidth = limit;
                // For example, 800x400 with limit 200 gives ratio 2.0 and 200x100. Float results
                // are truncated by the int casts below.
                scaledHeight = scaledWidth / ratio;
            }
        } else {
            if (height > limit) {
                scaledHeight = limit;
                scaledWidth = scaledHeight * ratio;
            }
        }

        return Bitmap
                .createScaledBitmap(src, (int) scaledWidth, (int) scaledHeight, false);
    }


    /**
     * 压缩到200px*200px左右
     * @param src  原始图片
     * @return  result图片
     */
    public static Bitmap createThumbnail(Bitmap src) {
        return scaleToLimit(src, 200);
    }

}

/*
 * Lets the banner widget load each slide through Glide; path goes to Glide's load unchanged.
 */
package com.veldato.module.common.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Description: <Banner 使用的 Glide 图片加载器><br>
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}

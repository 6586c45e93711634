/*
 * Glide target that, once a bitmap load finishes, wraps the bitmap in a BitmapDrawable and
 * installs it as the background of the given view, rather than as image content.
 */
package com.veldato.module.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BitmapBackgroundTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    private Context context;
    private View view;


    public BitmapBackgroundTarget(View view, Context context) {
        this.view = view;
        this.context = context;
    }


    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        // Passing the context's resources lets the drawable use the display density when it scales
        // the bitmap.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);
        view.setBackground(drawable);
    }
}

/*
 * Glide image-view target that shows the loaded bitmap and then resizes the ImageView to the
 * bitmap's aspect ratio. It keeps the view's current width for landscape bitmaps and its current
 * height for portrait or square ones.
 */
package com.veldato.module.common.ui;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 按图片宽高比调整ImageView尺寸的Target
 */

public class ImageFitTarget extends com.bumptech.glide.request.target.ImageViewTarget<Bitmap> {
    private ImageView imageView;
    public ImageFitTarget(ImageView imageView) {
        super(imageView);
        this.imageView=imageView;
    }


    @Override
    protected void setResource(Bitmap resource) {
        applyBitmap(resource);
    }


    protected void applyBitmap(Bitmap resource){
        view.setImageBitmap(resource);
        int width=resource.getWidth();
        int height=resource.getHeight();
        int imageViewWidth=imageView.getWidth();
        int imageViewHeight=imageView.getHeight();

        // The 0.1 factors cancel, so the scale is view width over bitmap width; for example, a
        // 400x200 bitmap in a 300-wide view gives scale 0.75 and height 150. A view not yet laid
        // out has size 0, which yields a new size of 0.
        if (width>height){
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            float heightScale=(float) (imageViewWidth*0.1)/(float)(width*0.1);
            int newHeight= (int) (height*heightScale);
            layoutParams.height=newHeight;
            imageView.setLayoutParams(layoutParams);
        }else {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            float widthScale=(float) (imageViewHeight*0.1)/(float)(height*0.1);
            int newWidth= (int) (width*widthScale);
            layoutParams.width=newWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }
}

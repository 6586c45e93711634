/*
 * Loads a URL into an ImageView through Glide, either as a still image with placeholder and error
 * drawables or as a GIF, chosen by a type string. Callers use one lazily created shared instance.
 */
package com.veldato.module.common.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载工具类
 */
public class GlideUtils {

    private static GlideUtils instance = null;
    public static String LOAD_BITMAP_TYPE = "GLIDEUTILS_GLIDE_LOAD_BITMAP";
    public static String LOAD_GIF_TYPE = "GLIDEUTILS_GLIDE_LOAD_GIF";

    public static GlideUtils getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GlideUtils.class) {
                if (instance == null) {
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 加载 可进行加载图片 gif 这类的都行 主要逻辑代码
     *
     * @param context          上下文
     * @param url              图片或gif地址
     * @param iv               组件
     * @param placeholder      占位图
     * @param errorResImageRes 加载失败显示的图片
     * @param loadtype         加载方式，null 或 LOAD_BITMAP_TYPE 按图片加载，LOAD_GIF_TYPE 按gif加载，其他值不加载
     */
    public void load(Context context, String url, ImageView iv, int placeholder, int errorResImageRes, String loadtype) {
        // A null type or LOAD_BITMAP_TYPE takes the still-image branch. LOAD_GIF_TYPE loads a GIF
        // with no placeholder or error image. Any other string loads nothing.
        if (loadtype != null && !loadtype.equals(LOAD_BITMAP_TYPE)) {
            if (loadtype.equals(LOAD_GIF_TYPE)) {
                Glide.with(context).load(url)
                        .asGif()
                        .crossFade()
                        .into(iv);
            }
        } else {
            Glide.with(context).load(url)
                    .placeholder(placeholder)
                    .error(errorResImageRes)
                    .crossFade()
                    .into(iv);
        }
    }


}

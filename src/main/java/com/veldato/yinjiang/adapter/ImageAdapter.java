/*
 * Shows up to three images from an array of URLs in a RecyclerView, loading each one as a bitmap
 * through Glide into an inflated image_item view. Creating and binding holders are handed to
 * createHolder and bindPicture.
 */
package com.veldato.yinjiang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldato.yinjiang.R;

public class ImageAdapter extends RecyclerView.Adapter {

    public Context context;
    //图片数据链接数组
    public String[] urls;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindPicture((ImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    //构造函数
    public ImageAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    //创建新View，被LayoutManager所调用
    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageHolder(view);
    }

    //将数据与界面进行绑定的操作
    public void bindPicture(ImageHolder holder, final int position) {
        // position is always below both 3 and urls.length because getItemCount caps the count, so
        // the array index stays in range.
        com.bumptech.glide.Glide.with(context).load(urls[position]).asBitmap().into(holder.picture);
    }

    //获取数据的数量，最多显示3张
    @Override
    public int getItemCount() {
        // A null array counts as zero items; e.g. 5 URLs give 3 items, showing the first three.
        int   size= urls == null ? 0 : urls.length;
        if(size>3){
            return 3;
        }else{
            return  size;
        }

    }


    //自定义的ViewHolder，用来展示图片
    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView picture;

        public ImageHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.news_pic);
        }
    }
}

package com.veldato.module.common.listener;

import android.view.View;

/**
 * Click callback; position and t identify the clicked item.
 */
public interface OnItemClickListener<T> {
    /**
     * 当条目被点击的时候回调
     *
     * @param view     view
     * @param position position
     * @param t     数据
     */
    void onItemClick(View view, int position, T t);
}

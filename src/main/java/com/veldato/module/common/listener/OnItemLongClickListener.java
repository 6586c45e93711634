/*
 * Callback that receives the long-clicked view, its position and its data item, and returns a
 * boolean.
 */
package com.veldato.module.common.listener;

import android.view.View;

public interface OnItemLongClickListener<T> {
    boolean onItemLongClick(View view, int position, T t);
}

/*
 * Callback that receives a clicked item's view and its position.
 */
package com.veldato.yinjiang.callback;

import android.view.View;

public interface ItemClickListener {
     void onItemClick(View view, int position);
}

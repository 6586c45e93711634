/*
 * Holds the title text and the delete icon of a single-item row, found once by id when the holder
 * is created, so binding code can reach them directly.
 */
package com.veldato.yinjiang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.yinjiang.R;

class SingleItemHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView deleteView;
    public SingleItemHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_single);
        deleteView = (ImageView) itemView.findViewById(R.id.img_toprecycle_delete);
    }
}

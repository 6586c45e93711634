/*
 * Holds the one text view of a bottom-text row, found once by id when the holder is created.
 */
package com.veldato.yinjiang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldato.yinjiang.R;

class BottomTextHolder  extends RecyclerView.ViewHolder{
    TextView titleView;
    public BottomTextHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_bottom);
    }
}

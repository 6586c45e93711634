/*
 * RecyclerView decoration for linear lists that puts spacing around each item. Vertical lists get
 * spacing on the sides and top, horizontal lists on the top, bottom and left, and the last item
 * gets an extra trailing gap.
 */
package com.veldato.module.common.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int sideSpacing;
    private int verticalSpacing;

    public SpacingItemDecoration(int sideSpacing, int verticalSpacing) {
        this.sideSpacing = sideSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast makes any layout manager that is not a LinearLayoutManager throw
        // ClassCastException. Example, vertical with verticalSpacing 8: each item gets 8 on top
        // and the last item also gets 8 below, so the gap between items is 8, not 16.
        LinearLayoutManager layoutManager=(LinearLayoutManager)parent.getLayoutManager();
        if(layoutManager.getOrientation()==LinearLayoutManager.VERTICAL){
            if(parent.getChildAdapterPosition(view)==layoutManager.getItemCount()-1){
                outRect.bottom=verticalSpacing;
            }
            outRect.top=verticalSpacing;
            outRect.left=sideSpacing;
            outRect.right=sideSpacing;
        }else {
            if(parent.getChildAdapterPosition(view)==layoutManager.getItemCount()-1){
                outRect.right=sideSpacing;
            }
            outRect.top=verticalSpacing;
            outRect.left=sideSpacing;
            outRect.bottom=verticalSpacing;
        }
    }
}

/*
 * Touch listener for a RecyclerView that lets a row scroll left to show its hidden part. A down
 * event chooses the row and closes any other open one. Horizontal movement past the touch slop
 * makes the listener take over the gesture. Moves then scroll the row within its limits, and
 * lifting the finger snaps it fully open or shut.
 */
package com.veldato.module.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe a row to the left to reveal its hidden second part (the delete button), as wide as the
 * host reports; a swipe past half of that width leaves it open, otherwise it closes again. Taps
 * pass through to the row.
 */
public class RecyclerItemSwipeListener implements RecyclerView.OnItemTouchListener {

    /** The list that hosts the swipeable rows. */
    public interface ItemTouchHost {
        /**
         * The width of the hidden part, in pixels; 0 makes the row not swipeable.
         */
        int getItemWidth(RecyclerView.ViewHolder vh);

        RecyclerView.ViewHolder getChildViewHolder(View child);

        /**
         * Returns the row under the point, or null when there is none.
         */
        View findChildAt(float x, float y);
    }

    private final ItemTouchHost host;
    private final int touchSlop;
    /**
     * The row touched last; it can still be open after the gesture ends.
     */
    private View swipedView;
    private int swipeWidth;
    private float downX;
    /**
     * The row's scroll when the finger went down, so a drag on an already open row continues from
     * the open position.
     */
    private int startScroll;
    private boolean swiping;

    public RecyclerItemSwipeListener(Context context, ItemTouchHost host) {
        this.host = host;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View child = host.findChildAt(e.getX(), e.getY());
                // Touching a different row, or empty space, closes the row that was open before.
                if (swipedView != null && swipedView != child) {
                    swipedView.scrollTo(0, 0);
                }
                swipedView = child;
                swipeWidth = child == null ? 0 : host.getItemWidth(host.getChildViewHolder(child));
                startScroll = child == null ? 0 : child.getScrollX();
                downX = e.getX();
                swiping = false;
                // The down event is never intercepted, so a tap without movement still reaches the
                // row.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the horizontal distance passes the slop, the flag stays set and the rest of
                // the gesture is taken over. Vertical movement is not compared.
                swiping = swiping || (swipeWidth > 0 && Math.abs(e.getX() - downX) > touchSlop);
                return swiping;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Without a row under the finger, the taken-over gesture is ignored.
        if (swipedView == null) {
            return;
        }
        // The scroll is clamped between 0 and the width. For example, with width 200, start 0 and
        // down at x 300, a finger at x 180 gives 120, and a drag to the right of the start gives
        // 0.
        int scroll = Math.max(0, Math.min(swipeWidth, startScroll + (int) (downX - e.getX())));
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            swipedView.scrollTo(scroll, 0);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The row snaps to open when scrolled past half the width: 120 of 200 opens it to 200,
            // and 80 closes it to 0.
            swipedView.scrollTo(scroll > swipeWidth / 2 ? swipeWidth : 0, 0);
            swiping = false;
        }
    }

    /**
     * Requests to stop intercepting are ignored, so the listener keeps watching every gesture.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

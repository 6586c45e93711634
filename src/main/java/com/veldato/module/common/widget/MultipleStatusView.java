/*
 * A FrameLayout that switches between its own children and one status text it adds. Each show call
 * hides one side and shows the other, then sets the message and whether a tap retries.
 */
package com.veldato.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows either its content (the children from the layout) or one of the loading, empty, error and
 * no-network views. The error and no-network views call the retry listener when tapped.
 */
public class MultipleStatusView extends FrameLayout {

    /**
     * It is created on the first show call, after the layout's children exist, so it is added last
     * and drawn on top of them.
     */
    private TextView statusText;
    /**
     * This listener is read only inside show, so setting it while an error is already showing
     * takes effect at the next show call.
     */
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showContent() {
        show(null, false);
    }

    public void showLoading() {
        show("加载中...", false);
    }

    public void showEmpty() {
        show("暂无数据", false);
    }

    public void showError() {
        show("加载失败，点击重试", true);
    }

    public void showNoNetwork() {
        show("网络不可用，点击重试", true);
    }

    /**
     * A null status means show the content; any other text means show that status.
     */
    private void show(String status, boolean retry) {
        if (statusText == null) {
            statusText = new TextView(getContext());
            statusText.setGravity(Gravity.CENTER);
            addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The status text is visible only when a status is given; every other child, including
            // ones added later, gets the opposite.
            child.setVisibility(child == statusText ? (status == null ? GONE : VISIBLE) : (status == null ? VISIBLE : GONE));
        }
        statusText.setText(status);
        // Non-retry states clear the listener, so loading and empty views ignore taps.
        statusText.setOnClickListener(retry ? onRetryClickListener : null);
        // This comes after setOnClickListener, because setting a listener, even null, makes the
        // view clickable; it is then made unclickable again when there is no retry.
        statusText.setClickable(retry);
    }
}

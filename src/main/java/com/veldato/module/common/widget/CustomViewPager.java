/*
 * A ViewPager whose pages change only through code: it ignores all touch input and switches pages
 * without animation.
 */
package com.veldato.module.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main tab pager: pages change through the tab bar only, not by swiping.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // It never intercepts, so touches still reach the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Ignoring its own touches means a swipe never turns the page.
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // The single-argument form jumps without animation; calling the two-argument overload
        // directly can still animate.
        super.setCurrentItem(item, false);
    }
}

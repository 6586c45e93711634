/*
 * Keeps a view's bottom padding equal to the height at the bottom of the screen that the window's
 * visible area does not reach, such as space taken by a soft keyboard or navigation bar. The
 * constructor registers a global layout listener on the activity's decor view, so the padding is
 * recomputed after each layout pass. getRealScreenSize supplies the full screen height when
 * DeviceUtils reports a navigation bar; otherwise the display metrics height is used.
 */
package com.veldato.module.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class BottomInsetHelper {

    private View decorView;
    private View targetView;
    /**
     * Screen height minus the bottom of the visible frame gives the covered height. For example, a
     * 1920-pixel screen whose frame ends at 1100 gives a bottom padding of 820. The padding is
     * only touched when it differs from the current value.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //判断窗口可见区域大小
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight;
            if (!DeviceUtils.hasNavigationBar(decorView.getContext())) {
                screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            } else {
                int[] realScreenSize = getRealScreenSize(decorView.getContext());
                screenHeight = realScreenSize[1];
            }
            //计算屏幕底部被遮挡的高度
            int heightDifference = screenHeight - (r.bottom);
            if (heightDifference != 0) {
                if (targetView.getPaddingBottom() != heightDifference) {
                    // Left, top and right padding are set to zero here, so any padding the target
                    // had on those sides is lost.
                    targetView.setPadding(0, 0, 0, heightDifference);
                }
            } else if (targetView.getPaddingBottom() != 0) {
                targetView.setPadding(0, 0, 0, 0);
            }
        }
    };

    public BottomInsetHelper(Activity activity, View targetView) {
        decorView = activity.getWindow().getDecorView();
        this.targetView = targetView;
        // Before KitKat no listener is added, so the padding is never adjusted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * 获取当前手机的真实屏幕大小
     *
     * @return { width, height }
     */
    public static int[] getRealScreenSize(Context context) {
        // Starts from the display metrics, which can leave out the navigation bar. On API 14 to 16
        // the getRawWidth and getRawHeight methods replace these values, and on API 17 and later
        // getRealSize does; both are called by reflection. Any reflection failure leaves the
        // metrics values in place, and below API 14 only the metrics are used.
        int width = 0, height = 0;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception ignored) {
            }
        }
        return new int[]{width, height};
    }

}

/*
 * Shows short, centred toasts through one shared Toast. The first call creates and styles it;
 * later calls change its text and duration and show it again, so a new message replaces the
 * visible one rather than queueing behind it. cancel dismisses the toast and drops it, so the next
 * call builds a fresh one.
 */
package com.veldato.module.common.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean cancelPending;
    public static void show(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    private static void showToast(final CharSequence text, final int duration) {
        if (cancelPending){
            cancel();
        }
        if (toast == null) {
            toast = Toast.makeText(AppContext.getContext(), text, duration);
            // From Android 11 the system draws text toasts and getView() is null; the text then
            // keeps the system size.
            if (toast.getView() != null) {
                TextView messageTv= (TextView)toast.getView().findViewById(android.R.id.message);
                messageTv.setTextSize(18);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // 防止同时显示多个
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing the reference makes the next show build and style a new toast instead of
            // reusing the cancelled one.
            toast = null;
        }
    }


}

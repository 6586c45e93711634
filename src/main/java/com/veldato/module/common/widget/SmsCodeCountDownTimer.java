package com.veldato.module.common.widget;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

/**
 * The countdown of the "get code" button. It may be started from any thread; it runs on the main
 * thread.
 */
public abstract class SmsCodeCountDownTimer extends CountDownTimer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SmsCodeCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void startCountDown() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }
}

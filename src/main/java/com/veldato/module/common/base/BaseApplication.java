/*
 * At startup it stores itself as a static singleton, sets up logging, AppContext and the ZXing
 * display options, and collects the IApplicationDelegate objects that ClassUtils finds under a
 * package prefix. The delegates get onCreate at once, and later onTerminate, onLowMemory and
 * onTrimMemory are passed to them in list order. URL overrides saved in preferences replace the
 * defaults in Constant. On Android P and above it sets a flag on the current ActivityThread
 * through reflection.
 */
package com.veldato.module.common.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.AppContext;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class BaseApplication extends Application {
    private List<IApplicationDelegate> delegates;

    private static BaseApplication instance;

    /**
     * Null until onCreate runs, where it is set straight after super.onCreate.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.init("pattern").setLogLevel(LogLevel.FULL);
        AppContext.init(this);
        // Resolved once; the later lifecycle forwards walk this same list, so it has to be
        // assigned here before they can run.
        delegates = ClassUtils.getObjectsWithInterface(this, IApplicationDelegate.class, "com.example.module");
        for (IApplicationDelegate delegate : delegates) {
            delegate.onCreate();
        }
        //二维码初始化
        ZXingLibrary.initDisplayOpinion(this);

        // Each override applies only when its key exists; the default in the second read is not
        // reached in practice, because the key has just been found non-null.
        if (PrefsHelper.getValue(getApplicationContext(), "url",null) != null) {
            Constant.URL = PrefsHelper.getValue(getApplicationContext(), "url", "http://g.example/APP-MANAGE-SV-4J-PLUS/");
            Log.d("devlog", Constant.URL);
        }

        if (PrefsHelper.getValue(getApplicationContext(), "wenzhengUrl",null) != null) {
            Constant.wenzhengUrl = PrefsHelper.getValue(getApplicationContext(), "wenzhengUrl", "http://politics-app.example/#/?");
        }

        if (PrefsHelper.getValue(getApplicationContext(), "gangchangUrl",null) != null) {
            Constant.gangchangUrl = PrefsHelper.getValue(getApplicationContext(), "gangchangUrl", "http://maidan-app.example/#/?");
        }

        if (PrefsHelper.getValue(getApplicationContext(), "huatiUrl",null) != null) {
            Constant.huatiUrl = PrefsHelper.getValue(getApplicationContext(), "huatiUrl", "http://topic-bss-sw-web.example/#/?");
        }


        // Runs last; any reflection failure is caught and printed, so startup continues.
        disableHiddenApiWarning();
    }

    private void disableHiddenApiWarning() {
        // Skipped below API 28, where hidden API restrictions do not exist.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try{
            Class clazz = Class.forName("android.app.ActivityThread");
            Method declaredMethod = clazz.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = declaredMethod.invoke(null);
            Field sHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            sHiddenApiWarningShown.setAccessible(true);

            sHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationDelegate delegate : delegates) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationDelegate delegate : delegates) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationDelegate delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }



}

package com.veldato.module.common.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Facts about the device's screen.
 */
public class DeviceUtils {

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}

// Stand-in for yuyh imgsel (not served by the registry): only the members this app calls.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;

public class ISNav {

    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the camera screen; its result carries the picture's path as the "result" string.
     */
    public void toCameraActivity(Activity activity, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, ISCameraActivity.class);
        if (config != null) {
            intent.putExtra(ISCameraActivity.EXTRA_NEED_CROP, config.needCrop);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}

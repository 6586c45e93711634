// Stand-in for yuyh imgsel (not served by the registry): only the members this app calls.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The camera is part of the device; this screen takes the newest image file in the device's
 * external Pictures and DCIM folders as the picture and hands back its path at once ("result"),
 * uncropped (the same picture as the gallery stand-in takes), or ends with RESULT_CANCELED when there is no image.
 */
public class ISCameraActivity extends Activity {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_NEED_CROP = "need_crop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = MultiImageSelectorActivity.newestPicture();
        if (newest == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, newest.getAbsolutePath());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

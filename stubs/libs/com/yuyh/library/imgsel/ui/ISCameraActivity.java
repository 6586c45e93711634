// Stand-in for yuyh imgsel (not served by the registry): only the members this app calls.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The camera is part of the device; this screen takes the newest image file in the device's
 * external Pictures and DCIM folders as the picture and hands back its path at once ("result"),
 * uncropped, or ends with RESULT_CANCELED when there is no image.
 */
public class ISCameraActivity extends Activity {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_NEED_CROP = "need_crop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = null;
        for (String type : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            newest = newer(newest, newestImage(Environment.getExternalStoragePublicDirectory(type), 0));
        }
        if (newest == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, newest.getAbsolutePath());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static File newestImage(File dir, int depth) {
        File[] files = dir == null || depth > 8 ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    newest = newer(newest, newestImage(file, depth + 1));
                } else if (isImage(file)) {
                    newest = newer(newest, file);
                }
            }
        }
        return newest;
    }

    private static File newer(File a, File b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.lastModified() > a.lastModified() ? b : a;
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp");
    }
}

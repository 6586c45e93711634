// Stand-in for multi_image_selector (not served by the registry): only the members this app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The gallery is part of the device; this picker takes the newest image file in the device's
 * external Pictures and DCIM folders and hands it back at once as the selection
 * ("select_result": a one-element list of its path), or ends with RESULT_CANCELED when there is
 * no image.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MULTI = "select_count_mode";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = newestPicture();
        if (newest == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(newest.getAbsolutePath());
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** The newest image file in the device's external Pictures and DCIM folders, or null. */
    public static File newestPicture() {
        File newest = null;
        for (String type : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            newest = newer(newest, newestImage(Environment.getExternalStoragePublicDirectory(type), 0));
        }
        return newest;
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

// Stand-in for lib_zxing (not served by the registry): only the members this app calls.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The code scanner needs a camera; there is none here, so the scan ends at once as cancelled
 * (RESULT_CANCELED, no "result_type"/"result_string" extras).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

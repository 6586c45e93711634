// Stand-in for lib_zxing (not served by the registry): only the members this app calls.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    /**
     * Sizes the scanner's preview for the display; the stand-in scanner shows no preview, so
     * there is nothing to size.
     */
    public static void initDisplayOpinion(Context context) {
    }
}

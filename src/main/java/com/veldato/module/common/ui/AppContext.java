/*
 * Keeps the application Context in a static field for code without its own Context, and offers
 * small helpers for a request signature, the version name and a file Uri.
 */
package com.veldato.module.common.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Application-wide context and small app facts.
 */
public class AppContext {

    /**
     * Stays null until init runs, so getContext and code that uses it, such as NetworkUtils, need
     * init first.
     */
    private static Context context;

    public static void init(Context appContext) {
        // Storing the application context rather than the given one keeps no Activity alive
        // through this static field.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The request signature of automatic login: MD5 hex of the time stamp followed by the app key. */
    public static String createSecret(long timestamp, String appKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            // The time stamp and key are joined as text: time stamp 1000 with key "k" hashes the
            // bytes of "1000k".
            for (byte b : digest.digest((timestamp + appKey).getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, for 32 characters
                // in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, the caller gets an empty string instead of
            // an exception.
            return "";
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}

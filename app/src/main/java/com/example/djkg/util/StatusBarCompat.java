package com.example.djkg.util;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar. Only Android 5.0 and later let an app set its colour.
 */
public class StatusBarCompat {
    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}

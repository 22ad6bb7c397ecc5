/*
 * Writes info-level messages under one fixed tag, and only while the Utils.SHOULD_PRINT_LOG switch
 * is on.
 */
package com.zenrorix.geniecharge.support;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "GenieCharge";

    public static void i(String message) {
        if (Utils.SHOULD_PRINT_LOG) {
            Log.i(TAG, message);
        }
    }
}

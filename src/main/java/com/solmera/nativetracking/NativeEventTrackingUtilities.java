/*
 * Debug-level logcat helpers that share the NativeTrackingEvent tag, with an optional throwable
 * whose stack trace is appended.
 */
package com.solmera.nativetracking;

import android.util.Log;

public class NativeEventTrackingUtilities {
    private static final String LOGCAT_TAG = "NativeTrackingEvent";
    public static void Log(String msg) {
        Log.d(LOGCAT_TAG, msg);
    }
    public static void Log(String msg, Throwable tr) {
        Log.d(LOGCAT_TAG, msg, tr);
    }
}

/*
 * Wraps android.util.Log. The short names d, i, w, e and print forward to the longer ones, and a
 * single enabled flag gates every level except errors.
 */
package com.branoro.iot.sdk;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log under the tag "MSmartSDK" unless a tag is given.
 * MSmartSDK.enableLog(false) silences everything but errors.
 */
public class Logger {

    public static final String TAG = "MSmartSDK";

    /**
     * Volatile, so a change made on one thread is seen when logging on any other.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void verbose(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        // Logs at verbose level under the default tag.
        verbose(msg);
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        error(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        // Errors ignore the enabled flag and are always written.
        Log.e(tag, String.valueOf(msg));
    }
}

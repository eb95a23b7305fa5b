/*
 * Thin wrappers around android.util.Log that put every message of the data-collection code under
 * the DcLog tag.
 */
package com.valrelia.android.dc.utils;

import android.util.Log;

/**
 * Logging of the data-collection part, under one tag.
 */
public class DcLog {

    public static final String TAG = "DcLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * String.valueOf turns a null exception message into the text "null"; printException logs at
     * error level, logThrowable at warning level.
     */
    public static void printException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logThrowable(Throwable e) {
        Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}

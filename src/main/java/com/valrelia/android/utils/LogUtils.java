/*
 * Thin wrappers over android.util.Log that default the tag to "ValreLia" and log throwables at
 * error level together with their stack trace.
 */
package com.valrelia.android.utils;

import android.util.Log;

/**
 * SDK 的日誌，統一用 ValreLia 標籤
 */
public class LogUtils {
	private static final String TAG = "ValreLia";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf lets a null message be logged as the text null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printExceptionStackTrace(Exception e) {
		printThrowableStackTrace(e);
	}

	public static void printThrowableStackTrace(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}

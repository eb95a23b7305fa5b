/*
 * Reads and writes strings in the SDK's private preferences file and returns an empty string for a
 * key that was never stored.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 自己的偏好設定，未存過的鍵讀到空字串
 */
public class PrefUtils {
	static final String PREFS_NAME = "valrelia_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// apply writes to disk in the background, but a later getString in the same process
		// already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}
}

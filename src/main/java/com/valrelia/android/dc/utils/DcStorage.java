/*
 * Persists cached values as strings in a private SharedPreferences file and reads them back with a
 * fallback.
 */
package com.valrelia.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the cached configs, kept as text in SharedPreferences.
 */
public class DcStorage {

    private static final String NAME = "dc_storage";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        String value = prefs(context).getString(key, null);
        // Whatever type was put, the value comes back as a String; the default is returned only
        // for a key that was never written.
        return value != null ? value : defaultValue;
    }

    public static void put(Context context, String key, Object value) {
        // apply makes the new value visible in memory at once and writes it to disk in the
        // background.
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }
}

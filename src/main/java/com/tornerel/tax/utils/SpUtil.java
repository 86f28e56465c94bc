/*
 * Wraps one private SharedPreferences file behind a singleton, fetching that file from the
 * caller's context on every read and write.
 */
package com.tornerel.tax.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final SpUtil INSTANCE = new SpUtil();
    private static final String NAME = "tax_sdk";

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as 0 here and as an empty string below, so a stored zero or empty value
     * looks the same as an absent one.
     */
    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after
     * already sees the new value.
     */
    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}

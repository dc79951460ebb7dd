/*
 * Reads and writes int values in a private SharedPreferences file that the caller names.
 */
package com.mpcore.common.utils;

import android.content.Context;

/**
 * Reads and writes values in a named preferences file.
 */
public final class PreferenceUtils {

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        // apply writes to disk in the background, but getInt sees the new value at once.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}

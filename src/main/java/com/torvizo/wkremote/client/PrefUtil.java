/*
 * Static wrappers that open the same private SharedPreferences file on every call and read or
 * write one value. Writes use apply, so they are queued and return before the value reaches disk,
 * though later reads already see it.
 */
package com.torvizo.wkremote.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the "preference" file, the same file the screens open
 * with getSharedPreferences("preference").
 */
public final class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A missing key gives "". */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}

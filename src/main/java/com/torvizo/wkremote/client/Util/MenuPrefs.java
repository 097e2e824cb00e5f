/*
 * Small helpers that store the value 50 under preference keys and show or hide a view depending on
 * whether a key exists yet.
 */
package com.torvizo.wkremote.client.Util;

import android.content.SharedPreferences;
import android.view.View;

public final class MenuPrefs {

    public static void resetDrawerPref(SharedPreferences prefs) {
        prefs.edit().putInt("menu_open_drawer", 50).apply();
    }

    /**
     * This only ever makes the view visible; if the key exists, the view's visibility is left
     * unchanged.
     */
    public static void showIfUnset(SharedPreferences prefs, String prefs_key, View view) {
        boolean toshow = !prefs.contains(prefs_key);
        if (toshow) view.setVisibility(View.VISIBLE);
    }

    /**
     * Once this has stored the key, showIfUnset with the same key no longer makes the view
     * visible.
     */
    public static void hideAndInit(SharedPreferences prefs, String prefs_key, View view) {
        if (!prefs.contains(prefs_key))
            prefs.edit().putInt(prefs_key, 50).apply();
        view.setVisibility(View.GONE);
    }

}

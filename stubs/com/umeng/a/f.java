package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served; the app calls it under this
 * obfuscated name). Plain: nothing is recorded or sent. There is no online configuration, so
 * {@link #b(Context, String)} answers with an empty string and callers use their defaults.
 */
public class f {

    /** An event. */
    public static void a(Context context, String eventId) {
    }

    /** An event with a label. */
    public static void a(Context context, String eventId, String label) {
    }

    /** An event with a number. */
    public static void a(Context context, String eventId, int value) {
    }

    /** An activity goes to the background. */
    public static void a(Context context) {
    }

    /** An activity comes to the front. */
    public static void b(Context context) {
    }

    /** A page starts. */
    public static void a(String pageName) {
    }

    /** A page ends. */
    public static void b(String pageName) {
    }

    /** An online configuration value: none is ever fetched. */
    public static String b(Context context, String key) {
        return "";
    }

    /** Fetches the online configuration: there is none. */
    public static void c(Context context) {
    }

    /** Activity tracking switch. */
    public static void a() {
    }
}

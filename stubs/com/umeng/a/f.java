package com.umeng.a;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served; the app calls it under this
 * obfuscated name). Plain: nothing is recorded or sent. No online configuration is fetched:
 * {@link #b(Context, String)} answers with what a run or a test put in {@link #onlineConfig}, else
 * an empty string, and callers use their defaults.
 */
public class f {
    /** The online configuration's values that a run or a test sets; none by default. */
    public static final Map<String, String> onlineConfig = new ConcurrentHashMap<String, String>();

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

    /** An online configuration value: the one set, or "". */
    public static String b(Context context, String key) {
        String value = onlineConfig.get(key);
        return value == null ? "" : value;
    }

    /** Fetches the online configuration: there is none. */
    public static void c(Context context) {
    }

    /** Activity tracking switch. */
    public static void a() {
    }
}

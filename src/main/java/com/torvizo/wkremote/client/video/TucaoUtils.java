/*
 * Offers one static helper; only a private constructor exists.
 */
package com.torvizo.wkremote.client.video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the tucao screens.
 */
final class TucaoUtils {
    private TucaoUtils() {
    }

    /** The current time as the pull-to-refresh "last updated" label shows it. */
    static String getNowTime() {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe. The
        // output is two-digit month-day and 24-hour hour:minute, with no year.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }
}

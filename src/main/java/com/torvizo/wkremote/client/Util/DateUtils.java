/*
 * Day counts compare the local midnights of the two moments, so the time of day never matters.
 * formatDate builds a new SimpleDateFormat with the default locale on every call.
 */
package com.torvizo.wkremote.client.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar days between two moments and dates written in a pattern, in the phone's time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The calendar days from one day to another: 0 for the same day, 1 from yesterday to today. */
    public static int daysBetween(Calendar from, Calendar to) {
        return daysBetween(from.getTimeInMillis(), to.getTimeInMillis());
    }

    public static int daysBetween(long from, long to) {
        // Rounding absorbs daylight-saving days of 23 or 25 hours. Example: 23:00 yesterday to
        // 01:00 today gives midnights 24 hours apart, so the result is 1. A later from than to
        // gives a negative count.
        return (int) Math.round((midnight(to) - midnight(from)) / (24 * 3600 * 1000.0));
    }

    private static long midnight(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}

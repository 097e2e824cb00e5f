/*
 * Two text helpers: an emptiness test that also treats the word null as empty, and a formatter
 * that turns a seconds count into hours:minutes:seconds.
 */
package com.torvizo.wkremote.client.Util;

import android.text.TextUtils;

public final class TextUtil {

    public static boolean isEmptyOrNull(CharSequence str) {
        // Matches the text "null" in any letter case, such as "NULL" or "Null".
        if (!TextUtils.isEmpty(str) && str.toString().toLowerCase().equals("null")) {
            return true;
        }
        return TextUtils.isEmpty(str);
    }

    public static String formatSeconds(int seconds) {
        String timeStr = "";
        try {
            int hour = seconds / 3600;
            int minute = (seconds % 3600) / 60;
            // This equals seconds % 60. For example, 3725 gives "1:2:5", with no zero padding.
            int second = seconds % 3600 - minute * 60;
            timeStr = hour + ":" + minute + ":" + second;
        } catch (Exception e) {
        }
        return timeStr;
    }

}

/*
 * Reads configuration values through f.b with fallbacks, formats a cleanup dialog message with a
 * device name, checks a device's module string against a fixed list, and reports click-count
 * milestones through f.a under event keys. The methods are static and share only the constant key
 * and module arrays.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

public final class ClickStats {

    /**
     * Indexes 0 to 5 match click counts 1, 3, 5, 10, 20 and 40 in reportClickTime; DAPD_KEYS
     * follows the same order.
     */
    static final String[] SPEEDBALL_KEYS = new String[] {
            "SPEEDBALL_CLICK_CLICKTIME_ONE",
            "SPEEDBALL_CLICK_CLICKTIME_THREE",
            "SPEEDBALL_CLICK_CLICKTIME_FIVE",
            "SPEEDBALL_CLICK_CLICKTIME_TEN",
            "SPEEDBALL_CLICK_CLICKTIME_TWENTY",
            "SPEEDBALL_CLICK_CLICKTIME_FORTY"
    };

    static final String[] DAPD_KEYS = new String[] {
            "DAPD_RIGHT_CLICKTIME_ONE",
            "DAPD_RIGHT_CLICKTIME_THREE",
            "DAPD_RIGHT_CLICKTIME_FIVE",
            "DAPD_RIGHT_CLICKTIME_TEN",
            "DAPD_RIGHT_CLICKTIME_TWENTY",
            "DAPD_RIGHT_CLICKTIME_FORTY"
    };

    public static final String[] moduleNames = new String[]{
            "mibox_miniforrestgump",
            "a4stvmx",
            "MagicBox1s_ProMagicBox1s_Pro",
            "MagicBoxMagicBox",
            "aftbbueller"
    };

    public static String getConfigString(Context context, final String key, String defaultValue) {
        String value = f.b(context, key);
        if (!TextUtils.isEmpty(value))
            defaultValue = value;
        return defaultValue;
    }

    /**
     * A value that Integer.valueOf cannot parse keeps the default: "12" yields 12, while "abc" or
     * "1.5" yields defaultValue.
     */
    public static int getConfigInt(Context context, final String key, int defaultValue) {
        String value = f.b(context, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Integer.valueOf(value);
            } catch (NumberFormatException err) {
            }
        }
        return defaultValue;
    }

    public static String getCleanDialogMessage(Context context, DeviceInfo deviceInfo) {

        String format = getConfigString(context, "QIHU_CLEAN_TOOL_DIALOG_DESC", context.getString(R.string.qihu_clean_message));
        String message;
        // The check uses the argument's name, but the name that gets formatted in comes from
        // RemoteClient's current device, not from deviceInfo.
        if (deviceInfo == null || deviceInfo.name == null) {
            message = String.format(format, context.getString(R.string.txt_default_devicename));
        } else {
            message = String.format(format, RemoteClient.getInstance().getDevice().name);
        }

        return message;
    }

    public static boolean isSupportedModule(DeviceInfo deviceInfo){
        if (deviceInfo == null || deviceInfo.detail == null || deviceInfo.detail.module == null) {
            return false;
        }

        new StringBuilder().append("Module == ").append(deviceInfo.detail.module);
        // The list entry must contain the device's module, not the reverse, ignoring case: module
        // "mibox" matches "mibox_miniforrestgump", and an empty module matches every entry.
        for (String module : moduleNames) {
            if (module.toLowerCase().contains(deviceInfo.detail.module.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static void reportClickTime(Context context, int clickCount, int mode) {

        String[] keys = null;
        switch (mode) {
            case 1:
                keys = DAPD_KEYS;
                break;
            case 0:
                keys = SPEEDBALL_KEYS;
                break;
        }
        // Only the exact counts 1, 3, 5, 10, 20 and 40 report an event. For example, 10 in mode 0
        // sends SPEEDBALL_CLICK_CLICKTIME_TEN, while 4 sends nothing.
        if (clickCount == 1) {
            f.a(context, keys[0]);
        } else if (clickCount == 3) {
            f.a(context, keys[1]);
        } else if (clickCount == 5) {
            f.a(context, keys[2]);
        } else if (clickCount == 10) {
            f.a(context, keys[3]);
        } else if (clickCount == 20) {
            f.a(context, keys[4]);
        } else if (clickCount == 40) {
            f.a(context, keys[5]);
        }
    }

    public static void init() {
    }
}

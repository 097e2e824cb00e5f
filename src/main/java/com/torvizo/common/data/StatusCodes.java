/*
 * Maps reply text onto enums, with both enums sharing one lenient lookup that never throws and
 * falls back to UNKNOWN.
 */
package com.torvizo.common.data;

import java.util.Locale;

/**
 * Replies of the TV helper's HTTP actions. The helper answers with the status name as text (for
 * example "absent" or "success_uninstalled"); case and surrounding blanks do not matter.
 */
public final class StatusCodes {

    /**
     * Reply to action=channel: the app was started, is not installed, or anything else.
     */
    public enum InstallStatus {
        SUCCESS, ABSENT, UNKNOWN;

        public static InstallStatus parse(String text) {
            InstallStatus status = find(InstallStatus.class, text);
            return status == null ? UNKNOWN : status;
        }
    }

    /**
     * Reply to action=uninstall: SUCCESS_NORMAL means the TV shows its own uninstall dialog,
     * SUCCESS_UNINSTALLED that the app is gone.
     */
    public enum UninstallStatus {
        SUCCESS_NORMAL, SUCCESS_UNINSTALLED, FAILURE, UNKNOWN;

        public static UninstallStatus parse(String text) {
            UninstallStatus status = find(UninstallStatus.class, text);
            return status == null ? UNKNOWN : status;
        }
    }

    static <T extends Enum<T>> T find(Class<T> type, String text) {
        if (text == null) {
            return null;
        }
        try {
            // Example: " success_uninstalled\n" trims and upper-cases to SUCCESS_UNINSTALLED.
            // Locale.US keeps the upper-casing the same whatever the device language.
            return Enum.valueOf(type, text.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

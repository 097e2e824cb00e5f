/*
 * Static helpers with no shared state. Each reads the context's resources, package manager or
 * assets, or the build info, and returns a plain value. Failures become defaults such as false, 0
 * or "0" instead of exceptions, except in copyAsset, which lets IOException through.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File, size, version and device helpers.
 */
public final class FileUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0
        // plus 0.5, giving 15, and 1 dp at 1.5 gives 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Genuine-copy check: a copy counts as legal only when an app store installed it, that is when
     * the system records an installer for this package. A copy put on the phone any other way does
     * not pass.
     */
    public static boolean isLegal(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return !TextUtils.isEmpty(installer);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Both version getters go through this, so a missing package yields their defaults instead of
     * an exception.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's versionCode, 0 when unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** This app's versionName, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** MIUI draws its popups its own way, so the drop-down list leaves its pointer out there. */
    public static boolean hidesDropdownPointer() {
        return isXiaomi();
    }

    /** Copies the asset to the stream and closes both. */
    public static void copyAsset(Context context, String assetName, OutputStream out) throws IOException {
        // The input is opened before the try, so if open throws, the caller's stream is left open.
        InputStream in = context.getAssets().open(assetName);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The store's size text ("12.5M", "800 KB", "1G", or plain bytes) as a byte count, the form the
     * TV's appsize parameter takes; "0" when it cannot be read.
     */
    public static String parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return "0";
        }
        // Trims and upper-cases with a fixed locale, so "12.5m" and " 12.5 MB " read the same.
        String text = size.trim().toUpperCase(Locale.US);
        // A trailing B is dropped first, so "800 KB" becomes "800 K" before the unit letter is
        // looked for.
        if (text.endsWith("B")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        long unit = 1;
        if (text.endsWith("K")) {
            unit = 1024L;
        } else if (text.endsWith("M")) {
            unit = 1024L * 1024L;
        } else if (text.endsWith("G")) {
            unit = 1024L * 1024L * 1024L;
        }
        // Only a recognised unit letter is cut off; plain byte counts keep all their digits.
        if (unit > 1) {
            text = text.substring(0, text.length() - 1).trim();
        }
        try {
            // Example: "12.5M" is 12.5 times 1048576, giving 13107200. The long cast drops any
            // fraction, so "1.5" gives "1".
            return String.valueOf((long) (Double.parseDouble(text) * unit));
        } catch (NumberFormatException e) {
            // Any leftover text that is not a number, such as "abc", ends up here.
            return "0";
        }
    }
}

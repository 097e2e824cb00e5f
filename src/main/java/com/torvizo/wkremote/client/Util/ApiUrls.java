package com.torvizo.wkremote.client.Util;

import android.text.TextUtils;

import com.torvizo.wkremote.client.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ApiUrls {


    /**
     * Example: with port 8080 and pkg "com.a.b", the result ends in
     * ":8080?action=get_icon&pkg=com.a.b".
     */
    public static String getIconUrl(DeviceInfo deviceInfo, String pkg) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url =  "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=get_icon&pkg=" + pkg;
        }
        return url;
    }

    public static String getOpenUrl(DeviceInfo deviceInfo, String pkg) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=open&pkg=" + pkg;
        }
        return url;
    }

    public static String getCleanUrl(DeviceInfo deviceInfo) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=clean";
        }
        return url;
    }

    /**
     * The boolean is appended by string concatenation, so the query ends in "qihu=true" or
     * "qihu=false".
     */
    public static String getCleanUrlQihu(DeviceInfo deviceInfo, boolean isQihu) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=clean&qihu="+isQihu;
        }
        return url;
    }

    public static String getVersionUrl(DeviceInfo deviceInfo) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=getversion";
        }
        return url;
    }

    /**
     * An empty or null appSize is sent as "0". apkUrl is always encoded, but appName only when it
     * is non-empty, so a null appName appears in the query as the text "null".
     */
    public static String getInstallUrl(DeviceInfo deviceInfo, String apkUrl, String pkg, String appName, String appSize) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            if (TextUtils.isEmpty(appSize)) {
                appSize = "0";
            }
            try {
                // The encoding is needed because apkUrl is itself a URL whose ":", "/", "?" and
                // "&" would otherwise split the outer query string.
                apkUrl = URLEncoder.encode(apkUrl, "UTF-8");
                if (!TextUtils.isEmpty(appName))
                    appName = URLEncoder.encode(appName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=install&url=" + apkUrl
                    + "&pkg=" + pkg + "&appname=" + appName + "&appsize=" + appSize;
        }
        return url;
    }

    /**
     * Uses the same encoding as getInstallUrl, applied only to apkUrl.
     */
    public static String getChannelUrl(DeviceInfo deviceInfo, String apkUrl) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            try {
                apkUrl = URLEncoder.encode(apkUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=channel&url=" + apkUrl;
        }
        return url;
    }

    public static String getCleanCacheUrl(DeviceInfo deviceInfo) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=clean_cache";
        }
        return url;
    }

    public static String getIntentUrl(DeviceInfo deviceInfo) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=intent";
        }
        return url;
    }

    /**
     * The download URL goes into a separate variable that stays empty if encoding throws, while
     * appName keeps its unencoded value in that case.
     */
    public static String getVoiceInstallOpenUrl(DeviceInfo deviceInfo, String pkg, String url, String appName) {
        String strurl = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            String strappUrl = "";
            try {
                strappUrl = URLEncoder.encode(url, "utf-8");
                if (!TextUtils.isEmpty(appName))
                    appName = URLEncoder.encode(appName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The name value is encoded only when it is non-empty.
            strurl = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=voice_install_open&pkg=" + pkg + "&url=" + strappUrl + "&name=" + appName;
        }
        return strurl;
    }

    public static String getConfigUrl(DeviceInfo deviceInfo) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            url = "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=getconfig";
        }
        return url;
    }

    /**
     * what is appended as a decimal integer; for example, 3 gives "what=3".
     */
    public static String getPushScreenUrl(DeviceInfo deviceInfo, int what) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            String host = deviceInfo.address.getHostAddress();
            url = "http://" + host + ":" + deviceInfo.port + "?action=pushscreen_new&what=" + what;
        }
        return url;
    }

    /**
     * dir and name are encoded together, and only when dir is non-empty; with an empty dir, name
     * is appended unencoded. pkgName is never encoded.
     */
    public static String getUninstallUrl(DeviceInfo deviceInfo, String name, String dir, String pkgName) {
        String url = "";
        if (deviceInfo != null && deviceInfo.address != null) {
            String host = deviceInfo.address.getHostAddress();
            if (!TextUtils.isEmpty(dir)) {
                try {
                    dir = URLEncoder.encode(dir, "UTF-8");
                    name = URLEncoder.encode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            url = "http://" + host + ":" + deviceInfo.port + "?action=uninstallsystemspp&appname=" + name + "&appdir=" + dir + "&pkgname=" + pkgName;
        }
        return url;
    }
}

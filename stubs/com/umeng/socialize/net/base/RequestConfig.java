package com.umeng.socialize.net.base;

/**
 * Stand-in for the Umeng Social SDK's RequestConfig (not served): keeps the app key its requests
 * would carry. No request is made.
 */
public class RequestConfig {
    private static String appkey;

    public static void setAppkey(String key) {
        appkey = key;
    }
}

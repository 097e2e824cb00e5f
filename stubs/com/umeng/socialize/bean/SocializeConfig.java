package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng Social SDK's SocializeConfig (not served), with the names the sso files use
 * and the obfuscated a(int) / a() the app calls. It keeps the platforms and the sign-in handlers
 * that register; a handler is found by its share type, the request code its activity result comes
 * back with. Nothing registers in this app, so a(int) answers null.
 */
public class SocializeConfig {
    private static final SocializeConfig instance = new SocializeConfig();
    private static final List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
    private static final SparseArray<ShareContent> ssoHandlers = new SparseArray<ShareContent>();

    public static SocializeConfig getInstance() {
        return instance;
    }

    public static synchronized void addPlatform(SnsPlatform platform) {
        if (!platforms.contains(platform)) {
            platforms.add(platform);
        }
    }

    public static synchronized void addSsoHandler(ShareContent handler) {
        ssoHandlers.put(handler.getShareType(), handler);
    }

    /** The sign-in handler for an activity result's request code, or null. */
    public static synchronized ShareContent a(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    /** Drops the share listeners once a share has ended; the stand-in keeps none. */
    public static void a() {
    }
}

package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.f;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the Umeng Social SDK's share service (not served), with the obfuscated member names
 * the app calls. Made by {@link a_2#a(String)}. Plain: it keeps what it is given and shares nothing.
 */
public interface UMSocialService {

    /** Sets the media (an image, or a WeiXin / circle share content) of the next share. */
    void a(UMediaObject media);

    /** Sets the text of the next share. */
    void a(String text);

    /** Opens the share board. */
    void a(Activity activity, boolean forceLogin);

    /** The share configuration. */
    SocializeConfig b();

    /** Shares the set content to one platform and reports to the listener. */
    void b(Context context, f platform, SocializeListeners.SnsPostListener listener);
}

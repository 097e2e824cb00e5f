package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.f;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng Social SDK's service factory (not served; the app calls it under this
 * obfuscated name). One service per descriptor. Plain: the services share nothing, so a posted
 * share starts and completes at once with {@link #NOT_SHARED}, never with 200 (success); each
 * posted share is recorded in {@link #posted} as "PLATFORM content", and what the share board is
 * given as "BOARD text | media", so that runs can print it.
 */
public class a_2 {
    /** The code a share completes with here: nothing was shared. */
    public static final int NOT_SHARED = -1;

    public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService a(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new Service();
            services.put(descriptor, service);
        }
        return service;
    }

    private static final class Service implements UMSocialService {
        private final SocializeEntity entity = new SocializeEntity();
        private UMediaObject media;
        private String text;

        @Override
        public void a(UMediaObject media) {
            this.media = media;
        }

        @Override
        public void a(String text) {
            this.text = text;
        }

        @Override
        public void a(Activity activity, boolean forceLogin) {
            // no share board: there is no platform to share to; what it was given is recorded
            posted.add("BOARD " + text + " | " + media);
        }

        @Override
        public SocializeConfig b() {
            return SocializeConfig.getInstance();
        }

        @Override
        public void b(Context context, f platform, SocializeListeners.SnsPostListener listener) {
            posted.add(platform + " " + media);
            if (listener != null) {
                listener.a();
                listener.a(NOT_SHARED, entity);
            }
        }
    }
}

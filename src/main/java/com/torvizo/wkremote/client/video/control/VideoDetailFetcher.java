/*
 * Process-wide singleton that holds the fetch state: a busy flag, an active flag, a weakly held
 * Context and the last loaded detail, along with a reply callback bound to this instance.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.video.VideoInfo;


import java.lang.ref.WeakReference;

/**
 * Loads the detail of the video the TV plays now, one request at a time, and keeps the last
 * detail for the player remote screen.
 */
public final class VideoDetailFetcher {
    private static VideoDetailFetcher instance;

    /**
     * True while a detail request is in flight; finishRequest clears it.
     */
    public boolean isLoading;
    /**
     * While false, replies are dropped.
     */
    public boolean active = true;
    /**
     * Starts empty, so get() returns null until a Context is stored; the weak reference lets that
     * Context be collected while the fetcher lives on.
     */
    public WeakReference<Context> contextRef = new WeakReference<Context>(null);
    public VideoInfo.VideoDetail detail;
    public final ApiBase.Callback detailCallback = new DetailCallback(this);

    /**
     * Created lazily under the class lock, so concurrent first calls still get one shared
     * instance.
     */
    public static synchronized VideoDetailFetcher getInstance() {
        if (instance == null) {
            instance = new VideoDetailFetcher();
        }
        return instance;
    }

    /**
     * Static and package-private, taking the owner explicitly; it only clears the busy flag and
     * leaves the detail and the other fields as they are.
     */
    static void finishRequest(VideoDetailFetcher owner) {
        owner.isLoading = false;
    }
}

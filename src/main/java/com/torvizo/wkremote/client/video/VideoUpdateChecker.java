/*
 * A lazily created singleton of public fields that other code reads and writes directly; it has no
 * methods beyond getInstance.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * State of the new-episode check of the watch history: the histories sent, the activity to mark
 * them in, and whether a request is in flight.
 */
public final class VideoUpdateChecker {
    private static VideoUpdateChecker instance;

    public boolean checking;
    /**
     * Weak, so holding the activity here doesn't keep it alive after it is destroyed, and readers
     * must handle a cleared reference.
     */
    public WeakReference<Activity> activityRef;
    public List<VideoHistoryModel> histories;

    public static synchronized VideoUpdateChecker getInstance() {
        if (instance == null) {
            instance = new VideoUpdateChecker();
        }
        return instance;
    }
}

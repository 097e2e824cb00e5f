/*
 * Splits a search response into a video list and an app list. The JSON constructor turns each
 * object in the subitem array under the video key into a VideoItem, and each one under the
 * appstore key into an AppItem. Both lists are always created non-null, so callers can loop over
 * them or call isEmpty without null checks.
 */
package com.torvizo.wkremote.client.search.model;

import com.torvizo.wkremote.client.appstore.AppItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResult {
    public List<VideoItem> videos;
    public List<AppItem> apps;

    public SearchResult () {
        videos = new ArrayList<>();
        apps = new ArrayList<>();
    }

    /**
     * A missing level only leaves that list empty: a null object, a missing section or a missing
     * subitem array. Array entries that are not JSON objects are skipped rather than failing the
     * whole parse.
     */
    public SearchResult (JSONObject object) {
        videos = new ArrayList<>();
        apps = new ArrayList<>();
        if (object != null) {
            JSONObject video = object.optJSONObject("video");
            if (video != null) {
                JSONArray items = video.optJSONArray("subitem");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject videoItem = items.optJSONObject(i);
                        if (videoItem != null) {
                            videos.add(new VideoItem(videoItem));
                        }
                    }
                }
            }
            // This local has the same name as the apps field, so the add below must go through
            // this.apps.
            JSONObject apps = object.optJSONObject("appstore");
            if (apps != null) {
                JSONArray items = apps.optJSONArray("subitem");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject appItem = items.optJSONObject(i);
                        if (appItem != null) {
                            this.apps.add(new AppItem(appItem));
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when both lists are empty; one video and no apps counts as not empty.
     */
    public final boolean isEmpty() {
        return videos.isEmpty() && apps.isEmpty();
    }
}

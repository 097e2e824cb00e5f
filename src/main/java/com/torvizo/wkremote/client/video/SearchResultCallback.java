/*
 * API callback that passes a JSON array reply to the search activity's updateHotWords, but only
 * while the activity is resumed. Object replies and errors are ignored.
 */
package com.torvizo.wkremote.client.video;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class SearchResultCallback implements ApiBase.Callback {
    final VideoSearchActivity activity;

    SearchResultCallback(VideoSearchActivity videoSearchActivity) {
        this.activity = videoSearchActivity;
    }

    @Override
    public final void onObject(JSONObject obj) {
    }

    @Override
    public final void onArray(JSONArray array) {
        // A reply that arrives after the activity has paused is dropped instead of updating its
        // views.
        if (this.activity.isResumed) {
            this.activity.updateHotWords(array);
        }
    }

    @Override
    public final void onError(Throwable e) {
    }
}

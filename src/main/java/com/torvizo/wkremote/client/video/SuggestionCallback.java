/*
 * Fills the search screen's real-time suggestion list from an API array reply. The previous
 * suggestions are replaced by the array's strings, and the list view is switched to the real-time
 * adapter. Errors and object replies are ignored.
 */
package com.torvizo.wkremote.client.video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class SuggestionCallback implements ApiBase.Callback {
    final SearchTextWatcher owner;

    SuggestionCallback(SearchTextWatcher searchTextWatcher) {
        this.owner = searchTextWatcher;
    }

    @Override
    public final void onArray(JSONArray array) {
        // An empty array keeps the earlier suggestions and whichever adapter the list already
        // shows.
        if (array.length() > 0) {
            this.owner.activity.realtimeResults.clear();
            for (int i = 0; i < array.length(); i++) {
                // An element that getString cannot read is skipped and the rest still load. For
                // example, a 3-element array with a bad middle entry yields 2 suggestions.
                try {
                    this.owner.activity.realtimeResults.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.owner.activity.resultListView.setAdapter(this.owner.activity.realtimeAdapter);
            this.owner.activity.realtimeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onObject(JSONObject obj) {
    }
}

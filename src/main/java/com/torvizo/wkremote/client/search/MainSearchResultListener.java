/*
 * Handles the reply to a main search query by parsing it into a SearchResult and handing it to the
 * activity's history adapter to redraw. Replies that arrive while the activity is not active are
 * dropped, and array replies and errors are ignored.
 */
package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.search.model.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

final class MainSearchResultListener implements ApiBase.Callback {

    final GlobalSearchMainActivity activity;

    MainSearchResultListener(GlobalSearchMainActivity act) {
        activity = act;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (activity.isActive) {
            SearchResult result = new SearchResult(json);
            activity.historyAdapter.entries = result;
            activity.historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onArray(JSONArray json) {

    }

    @Override
    public final void onError(Throwable throwable) {

    }
}

/*
 * Turns a search reply into a SearchResult and posts it on the shared event bus for subscribers,
 * without keeping it anywhere. Only the reply's "data" object is used. Replies without it, array
 * replies and errors produce no event.
 */
package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.search.model.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchDataCacheListener implements ApiBase.Callback {

    final SearchPageData holder;

    SearchDataCacheListener(SearchPageData dataHolder) {
        holder = dataHolder;
    }

    @Override
    public final void onObject(JSONObject json) {

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            SearchResult entries = new SearchResult(data);
            EventBusHolder.getBus().post(entries);
        }
    }

    @Override
    public final void onArray(JSONArray json) {

    }

    @Override
    public final void onError(Throwable throwable) {

    }
}

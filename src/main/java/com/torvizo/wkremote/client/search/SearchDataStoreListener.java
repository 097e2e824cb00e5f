/*
 * Turns a search reply's "data" object into a SearchResult, saves it in the given SearchPageData
 * and then posts the same object on the shared event bus. Because the value is saved first, a
 * subscriber that reads holder.result while handling the event sees the new value. Replies without
 * "data", array replies and errors change nothing.
 */
package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.search.model.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchDataStoreListener implements ApiBase.Callback {

    final SearchPageData holder;

    SearchDataStoreListener(SearchPageData dataHolder) {
        holder = dataHolder;
    }

    @Override
    public final void onObject(JSONObject json) {

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            holder.result = new SearchResult(data);
            EventBusHolder.getBus().post(holder.result);
        }
    }

    @Override
    public final void onArray(JSONArray json) {

    }

    @Override
    public final void onError(Throwable throwable) {

    }
}

/*
 * Receives the search API's reply for the search screen. An object reply carries data.list, whose
 * items each map a type name to a JSON array of results. Each item is added to the activity's
 * searchResults as a single-entry map, and then the pager's fragments are rebuilt. Array replies
 * and errors both switch the activity to state 3.
 */
package com.torvizo.wkremote.client.video;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class SearchListCallback implements ApiBase.Callback {
    final VideoSearchActivity activity;

    SearchListCallback(VideoSearchActivity videoSearchActivity) {
        this.activity = videoSearchActivity;
    }

    @Override
    public final void onArray(JSONArray array) {
        this.activity.switchState(3);
    }

    @Override
    public final void onObject(JSONObject obj) {
        try {
            JSONObject dataObject = obj.optJSONObject("data");
            if (dataObject != null) {
                JSONArray listArray = dataObject.optJSONArray("list");
                // An absent or empty list leaves searchResults and the pager untouched.
                if (listArray != null && listArray.length() != 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject item = listArray.getJSONObject(i);
                        Iterator<String> it = item.keys();
                        // Only the first key of each item is used as its type name, and any
                        // further keys in that object are ignored.
                        String typeName = (String) it.next();
                        JSONArray list = item.optJSONArray(typeName);
                        if (list != null) {
                            Map<String, JSONArray> map = new HashMap<>();
                            map.put(typeName, list);
                            this.activity.searchResults.add(map);
                            // At most 4 result groups
                            if (this.activity.searchResults.size() == 4) {
                                break;
                            }
                        }
                    }
                    // Runs once per non-empty list, after the loop, so the fragments are rebuilt
                    // with every group from this reply already in place.
                    this.activity.pagerAdapter.refreshFragments();
                }
            }
        } catch (JSONException e) {
            // A JSONException from getJSONObject ends the loop and also skips refreshFragments.
            // Any groups added before the failure stay in searchResults.
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Throwable e) {
        this.activity.switchState(3);
    }
}

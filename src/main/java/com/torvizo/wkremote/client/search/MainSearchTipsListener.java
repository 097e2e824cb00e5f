/*
 * Applies suggestion (tips) replies for the main search screen. A reply is used only while the
 * activity is active and only if its key still equals the trimmed input, so replies to outdated
 * queries are dropped. A reply is also skipped when its key equals the activity's lastKeyword. A
 * matching reply switches to state 1 and fills the hint adapter in server order. A non-matching or
 * keyless reply switches to state 2 and empties the hints.
 */
package com.torvizo.wkremote.client.search;

import android.text.TextUtils;

import com.torvizo.wkremote.client.api.ApiBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MainSearchTipsListener implements ApiBase.Callback {

    final GlobalSearchMainActivity activity;

    MainSearchTipsListener(GlobalSearchMainActivity act) {
        activity = act;
    }

    @Override
    public final void onObject(JSONObject json) {
        if (activity.isActive) {
            String key = activity.searchInput.getText().toString().trim();
            String jsonKey = json.optString("key");
            // Compared against the trimmed input, the same form in which the query is sent.
            if (!TextUtils.isEmpty(jsonKey) && jsonKey.equals(key)) {
                if (!jsonKey.equals(activity.lastKeyword)) {
                    JSONArray ja = json.optJSONArray("tips");
                    List<String> tips = new ArrayList<String>();
                    // Without a tips array the screen is left as it was, with no state change and
                    // no hint update.
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            tips.add(ja.optString(i));
                        }
                        activity.showState(1);
                        activity.hintAdapter.setTips(tips);
                    }
                }
            } else {
                // This branch is also reached when the user has kept typing since the request, for
                // example when the reply key is "ab" but the box now reads "abc".
                activity.showState(2);
                activity.hintAdapter.clear();
            }
        }
    }

    @Override
    public final void onArray(JSONArray json) {

    }

    @Override
    public final void onError(Throwable throwable) {

    }
}

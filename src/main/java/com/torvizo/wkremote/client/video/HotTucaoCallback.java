/*
 * Merges a refresh response into the fragment's shared TucaoPage. Newer comments go to the front
 * of newComments, the hot list is replaced, and the maxId, minId and maxLikes bounds are widened;
 * then the fragment's refreshAdapter redraws the list. Each of its three methods first checks that
 * the fragment still has an activity, then ends the pull-to-refresh animation, so the list leaves
 * its loading state on any response.
 */
package com.torvizo.wkremote.client.video;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HotTucaoCallback implements ApiBase.Callback {
    final TucaoFragment fragment;

    HotTucaoCallback(TucaoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onObject(JSONObject job) {
        // A detached fragment has no activity to show a toast in, so the response is dropped.
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
        if (job != null && this.fragment.tucaoData != null) {
            try {
                // Nothing is merged when no page has been loaded yet or the status is 3; only the
                // refresh animation was ended.
                if (job.getInt("status") != 3) {
                    JSONObject data = job.getJSONObject("data");
                    JSONArray updates = data.getJSONArray("new");
                    if (updates.length() > 0 && this.fragment.getActivity() != null) {
                        Toast.makeText(this.fragment.getActivity(), updates.length() + this.fragment.getString(R.string.tsukkomi_update_count), Toast.LENGTH_SHORT).show();
                    }
                    // Each comment is inserted at index 0, so a "new" array of [a, b, c] ends up
                    // at the head as c, b, a, ahead of the older comments. An element that fails
                    // to parse is skipped without stopping the rest.
                    for (int i = 0; i < updates.length(); i++) {
                        try {
                            com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment comment = new com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment(updates.getJSONObject(i));
                            comment.tid = this.fragment.tucaoData.tid;
                            this.fragment.tucaoData.newComments.add(0, comment);
                        } catch (JSONException e) {
                        }
                    }
                    // From here a missing "hot", "max_id", "min_id" or "max_likes" key jumps to
                    // the outer catch after the new comments were already added, so refreshAdapter
                    // is skipped and those rows appear only on a later redraw.
                    updates = data.getJSONArray("hot");
                    // An empty "hot" array keeps the previous hot comments rather than clearing
                    // them.
                    if (updates.length() > 0) {
                        this.fragment.tucaoData.hotComments.clear();
                    }
                    for (int i2 = 0; i2 < updates.length(); i2++) {
                        try {
                            com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment comment2 = new com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment(updates.getJSONObject(i2));
                            comment2.tid = this.fragment.tucaoData.tid;
                            this.fragment.tucaoData.hotComments.add(comment2);
                        } catch (JSONException e2) {
                        }
                    }
                    String newMaxId = data.getString("max_id");
                    String newMinId = data.getString("min_id");
                    String maxCount = data.getString("max_likes");
                    try {
                        // Bounds only widen: maxId and maxLikes only rise, minId only falls, and
                        // an unparsable value leaves the stored one alone. E.g. a stored maxId of
                        // 120 with "max_id" "118" stays 120.
                        int tmpId = Integer.parseInt(newMaxId);
                        if (tmpId > this.fragment.tucaoData.maxId) {
                            this.fragment.tucaoData.maxId = tmpId;
                        }
                    } catch (Exception e3) {
                    }
                    try {
                        int tmpId2 = Integer.parseInt(newMinId);
                        if (tmpId2 < this.fragment.tucaoData.minId) {
                            this.fragment.tucaoData.minId = tmpId2;
                        }
                    } catch (Exception e4) {
                    }
                    try {
                        int newMaxCount = Integer.parseInt(maxCount);
                        if (newMaxCount > this.fragment.tucaoData.maxLikes) {
                            this.fragment.tucaoData.maxLikes = newMaxCount;
                        }
                    } catch (Exception e5) {
                    }
                    this.fragment.refreshAdapter();
                }
            } catch (JSONException e6) {
            }
        }
    }

    @Override
    public void onArray(JSONArray array) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
    }

    @Override
    public void onError(Throwable th) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
    }
}

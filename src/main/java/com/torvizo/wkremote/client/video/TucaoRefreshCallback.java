/*
 * Merges newer comments from a response into the detail activity's comment page. New entries go in
 * front of newComments, a non-empty hot array replaces hotComments, and maxId, minId and maxLikes
 * are widened from the response before the list is redrawn. Each callback path stops the list's
 * refresh indicator while the activity is resumed. A null body, no loaded page or status 3 change
 * nothing else.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoRefreshCallback implements ApiBase.Callback {
    final VideoDetalisTucaoAct activity;

    TucaoRefreshCallback(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        if (activity.resumed) {
            activity.listView.onRefreshComplete();
            if (jsonObject != null) {
                // Without a loaded page there is nothing to merge into, so the response is
                // dropped.
                if (activity.tucaoData == null) {
                    return;
                }
                try {
                    if (jsonObject.getInt("status") == 3) {
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("new");
                    if (array.length() > 0) {
                        // The toast puts the number of new comments in front of the update-count
                        // text.
                        activity.showToast(array.length() + activity.getString(R.string.tsukkomi_update_count));
                    }
                    // new comments go to the top of the list
                    TucaoPage.TucaoComment span;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            span = new TucaoPage.TucaoComment(array.getJSONObject(i));
                            // Each comment is tagged with the page's tid before it is stored.
                            span.tid = activity.tucaoData.tid;
                            // Inserting each comment at index 0 reverses the response order: a new
                            // array of A, B in front of an old list X gives B, A, X.
                            activity.tucaoData.newComments.add(0, span);
                        } catch (JSONException e) {
                        }
                    }

                    // hot comments replace the previous hot list
                    array = data.getJSONArray("hot");
                    // An empty hot array keeps the old hot list; otherwise the list is cleared so
                    // the loop below rebuilds it.
                    if (array.length() > 0) {
                        activity.tucaoData.hotComments.clear();
                    }
                    for (int j = 0; j < array.length(); j++) {
                        try {
                            span = new TucaoPage.TucaoComment(array.getJSONObject(j));
                            span.tid = activity.tucaoData.tid;
                            activity.tucaoData.hotComments.add(span);
                        } catch (JSONException e2) {
                        }
                    }

                    // All three keys are read with getString, so a missing key throws to the outer
                    // catch: comments already merged stay, but no bound is updated and the list is
                    // not redrawn.
                    String maxid = data.getString("max_id");
                    String did = data.getString("min_id");
                    String maxlk = data.getString("max_likes");
                    try {
                        // maxId and maxLikes only grow and minId only shrinks; a value that is not
                        // an integer leaves its bound as it was. Example: maxId 200 with a max_id
                        // of 180 stays 200.
                        int id = Integer.parseInt(maxid);
                        if (id > activity.tucaoData.maxId) {
                            activity.tucaoData.maxId = id;
                        }
                    } catch (Exception e3) {
                    }
                    try {
                        int did_int = Integer.parseInt(did);
                        if (did_int < activity.tucaoData.minId) {
                            activity.tucaoData.minId = did_int;
                        }
                    } catch (Exception e4) {
                    }
                    try {
                        int likes = Integer.parseInt(maxlk);
                        if (likes > activity.tucaoData.maxLikes) {
                            activity.tucaoData.maxLikes = likes;
                        }
                    } catch (Exception e6) {
                    }
                    // One redraw after all the merges, so the adapter recomputes its rows from the
                    // final list sizes.
                    activity.refreshList();
                } catch (JSONException e5) {
                }
            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonArray) {
        if (activity.resumed) {
            activity.listView.onRefreshComplete();
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        if (activity.resumed) {
            activity.listView.onRefreshComplete();
        }
    }
}

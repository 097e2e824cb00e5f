/*
 * Extends the detail activity's comment page with older comments. Entries of data.new are appended
 * to the end of newComments, minId is lowered from data.did, and the list is redrawn. Status 3, an
 * empty new array or a malformed body show the no-more toast instead. Each callback path ends the
 * list's refresh indicator while the activity is resumed, whatever the outcome.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoLoadMoreCallback implements ApiBase.Callback {
    final VideoDetalisTucaoAct activity;

    TucaoLoadMoreCallback(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        if (activity.resumed) {
            // The refresh indicator is ended before any checks, so it stops even when the body is
            // null or no page is loaded.
            activity.listView.onRefreshComplete();
            if (activity.tucaoData != null && jsonObject != null) {
                try {
                    if (jsonObject.getInt("status") == 3) {
                        activity.showToast(activity.getString(R.string.tsukkomi_refresh_no_more));
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray newArray = data.getJSONArray("new");
                        if (newArray.length() == 0) {
                            activity.showToast(activity.getString(R.string.tsukkomi_refresh_no_more));
                        } else {
                            TucaoPage.TucaoComment span;
                            for (int i = 0; i < newArray.length(); i++) {
                                try {
                                    // A comment that fails to parse is skipped and the rest are
                                    // still appended.
                                    span = new TucaoPage.TucaoComment(newArray.getJSONObject(i));
                                    activity.tucaoData.newComments.add(span);
                                } catch (JSONException e) {
                                }
                            }

                            // the smallest id marks where the next page starts
                            String did = data.getString("did");
                            try {
                                // minId only moves down: with minId 120, a did of 95 sets 95 and a
                                // did of 130 leaves 120; a non-numeric did leaves it unchanged.
                                int id = Integer.parseInt(did);
                                if (id < activity.tucaoData.minId) {
                                    activity.tucaoData.minId = id;
                                }
                            } catch (Exception e) {
                            }
                            activity.refreshList();
                        }
                    }

                } catch (JSONException e2) {
                    // A missing status, data, new or did key ends up here; comments appended
                    // before did was read stay in newComments, but the list is not redrawn.
                    activity.showToast(activity.getString(R.string.tsukkomi_refresh_no_more));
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

/*
 * Merges another page of comments into the activity's comment model after a pull-to-refresh. Every
 * outcome ends the list's refresh indicator while the activity is resumed. A zero status appends
 * each parsed entry of data.new, lowers the stored min_id when the reply's is smaller, and
 * refreshes the list. Any other status shows a no-more-data toast.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.model.CommentModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoCommentLoadMoreCallback implements com.torvizo.wkremote.client.api.ApiBase.Callback{
    final TucaoCommentActivity activity;

    TucaoCommentLoadMoreCallback(TucaoCommentActivity activity) {
        this.activity = activity;
    }
    public final void onObject(JSONObject jsonObject) {
        if (this.activity.resumed) {
            // The indicator is stopped before parsing, so it ends even when a malformed reply
            // makes the method return early.
            this.activity.listView.onRefreshComplete();
            int status = -1;
            try {
                status = jsonObject.getInt("status");
            }catch (JSONException e) {
                return;
            }
            if (status != 0) {
                this.activity.showToast(this.activity.getString(R.string.tucao_no_more_data));
            } else {
                String minId;
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    minId = data.getString("min_id");
                    try {
                        // minId only moves down. With a stored "120" and a reply "100" it becomes
                        // "100", while a reply "130" leaves it unchanged. A non-numeric id on
                        // either side skips the update but still appends.
                        if (Integer.parseInt(this.activity.comment.minId) > Integer.parseInt(minId)) {
                            this.activity.comment.minId = minId;
                        }
                    }catch (Exception e) {

                    }
                    JSONArray array = data.getJSONArray("new");
                    for (int i=0; i<array.length(); i++) {
                        try {
                            // A bad entry is skipped without stopping the rest.
                            this.activity.comment.comments.add(new CommentModels.Comment(array.getJSONObject(i)));
                        }catch (Exception e) {

                        }
                    }
                    // The toast counts the array's entries, not the ones actually added, and an
                    // empty array neither toasts nor refreshes.
                    if (array.length() > 0) {
                        this.activity.showToast(array.length() + this.activity.getString(R.string.video_tucao_update_item));
                        this.activity.refreshData();
                    }
                }catch (JSONException e) {
                    return;
                }
            }
        }
    }

    public final void onArray(JSONArray jsonArray) {
        if (this.activity.resumed) {
            this.activity.listView.onRefreshComplete();
        }
    }

    public final void onError(Throwable throwable) {
        if (this.activity.resumed) {
            this.activity.listView.onRefreshComplete();
        }
    }
}

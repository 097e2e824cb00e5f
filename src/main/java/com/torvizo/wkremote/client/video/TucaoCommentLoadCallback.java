/*
 * Loads a comment thread into TucaoCommentActivity while it is resumed. The reply object is parsed
 * into a CommentModels stored on the activity, and the view is then refreshed. If parsing throws,
 * the assignment never happens and the previous model and view stay as they were. Array replies
 * and request errors are ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.tucao.model.CommentModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoCommentLoadCallback implements com.torvizo.wkremote.client.api.ApiBase.Callback{
    final TucaoCommentActivity activity;

    TucaoCommentLoadCallback(TucaoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        if (this.activity.resumed) {
            try {
                this.activity.comment = new CommentModels(jsonObject);
                this.activity.refreshData();
            }catch (JSONException e) {

            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonArray) {

    }

    @Override
    public final void onError(Throwable throwable) {

    }
}

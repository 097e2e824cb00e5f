/*
 * Settles a comment post for TucaoCommentActivity. A non-null reply re-enables the send button and
 * drops the first entry of the comment list. On a zero status the server's comment is parsed and
 * inserted at index 0, and the counters rise. A non-zero status, an array reply or a request error
 * restores the saved content to the edit box and shows an error toast.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.model.CommentModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoCommentPostCallback implements com.torvizo.wkremote.client.api.ApiBase.Callback{
    final TucaoCommentActivity activity;

    TucaoCommentPostCallback(TucaoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        if (this.activity.resumed) {
            // A null reply returns before the button is re-enabled or the list is touched.
            if (jsonObject == null) {
                return;
            }
            this.activity.sendButton.setEnabled(true);
            // The head entry is removed before the status is read, so on success the parsed
            // comment takes its place at index 0.
            this.activity.comment.comments.remove(0);
            try {
                int status = jsonObject.getInt("status");
                if (status != 0) {
                    // error
                    this.activity.commentEdit.setText(this.activity.content);
                    this.activity.showToast(this.activity.getString(R.string.comment_error));
                    return;
                } else {
                    // success
                    JSONObject data = jsonObject.getJSONObject("data");
                    CommentModels.Comment comment = new CommentModels.Comment(data);
                    if (this.activity.comment != null) {
                        // remarkAddition and commentCount each rise by one per successful post.
                        this.activity.remarkAddition++;
                        this.activity.comment.comments.add(0, comment);
                        this.activity.comment.commentCount++;
                    }
                }
            }catch (JSONException e) {

            }
            // A JSON error after the removal still reaches this refresh, so the list is redrawn
            // without the head entry.
            this.activity.refreshData();
        }
    }

    @Override
    public final void onArray(JSONArray jsonArray) {
        // error
        this.activity.commentEdit.setText(this.activity.content);
        this.activity.showToast(this.activity.getString(R.string.comment_error));
        this.activity.sendButton.setEnabled(true);
        // These paths remove the head entry only when the list is non-empty, and refresh only when
        // something was removed.
        if (this.activity.comment.comments.size() > 0) {
            this.activity.comment.comments.remove(0);
            this.activity.refreshData();
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        this.activity.commentEdit.setText(this.activity.content);
        this.activity.sendButton.setEnabled(true);
        this.activity.showToast(this.activity.getString(R.string.comment_error));
        if (this.activity.comment.comments.size() > 0) {
            this.activity.comment.comments.remove(0);
            this.activity.refreshData();
        }
    }
}

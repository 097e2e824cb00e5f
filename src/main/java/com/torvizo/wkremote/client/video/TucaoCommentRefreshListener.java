/*
 * Starts loading more comments when the activity's list is pulled, but only while the activity is
 * resumed. It calls TucaoApi.commentUp with the model's minId and did, and the activity's
 * commentListener receives the reply.
 */
package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvizo.wkremote.client.api.TucaoApi;

final class TucaoCommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>{
    final TucaoCommentActivity activity;

    TucaoCommentRefreshListener(TucaoCommentActivity activity) {
        this.activity = activity;
    }

    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (this.activity.resumed) {
            TucaoApi.getInstance(this.activity);
            TucaoApi.commentUp(this.activity.comment.minId, this.activity.comment.did, this.activity.commentListener);
        }
    }
}

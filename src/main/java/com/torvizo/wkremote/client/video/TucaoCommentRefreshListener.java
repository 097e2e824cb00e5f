package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * Pull-to-refresh asks for items after the current minId.
 */
final class TucaoCommentRefreshListener implements com.handmark.pulltorefresh.library.e.e_2<ListView>{
    final TucaoCommentActivity activity;

    TucaoCommentRefreshListener(TucaoCommentActivity activity) {
        this.activity = activity;
    }

    public final void a() {
        // Ignored while paused. It also needs the comment model to be loaded already.
        if (this.activity.resumed) {
            TucaoApi.getInstance(this.activity);
            TucaoApi.commentUp(this.activity.comment.tid, this.activity.comment.minId, this.activity.commentListener);
        }
    }
}

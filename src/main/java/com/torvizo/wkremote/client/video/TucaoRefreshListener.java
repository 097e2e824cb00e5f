package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvizo.wkremote.client.api.TucaoApi;

final class TucaoRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final VideoDetalisTucaoAct activity;

    TucaoRefreshListener(VideoDetalisTucaoAct act) {
        this.activity = act;
    }

    /**
     * With no tucao data loaded, the refresh indicator is simply stopped. Otherwise the tucaos
     * newer than maxId are pulled and the result goes to the reload listener.
     */
    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activity.tucaoData == null) {
            activity.listView.onRefreshComplete();
        } else {
            TucaoApi.getInstance(activity).pullDownTucao(activity.tucaoData.tid, activity.tucaoData.maxId, activity.reloadListener);
        }
    }

    /**
     * Loads the next page ("up") below minId for the current tid through the comment listener.
     */
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activity.tucaoData == null) {
            activity.listView.onRefreshComplete();
        } else {
            TucaoApi.getInstance(activity).loadTucao(activity.tucaoData.tid, "up", activity.tucaoData.minId, activity.commentListener);
        }
    }
}

/*
 * Maps the two pull gestures to TucaoApi requests keyed by the fragment's tid, each with its
 * paging bound and its own fragment listener.
 */
package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * Pull-to-refresh handler: onPullDownToRefresh pulls newer comments past maxId, and onPullUpToRefresh
 * loads older comments below minId. Both only end the refresh animation until the first page exists.
 */
final class TucaoFragmentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final TucaoFragment fragment;

    TucaoFragmentRefreshListener(TucaoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (this.fragment.tucaoData == null) {
            // Without data there is nothing to page from, so the spinner is simply stopped.
            this.fragment.listView.onRefreshComplete();
        } else {
            // getInstance is called with the activity before the static request, and its result is
            // discarded.
            TucaoApi.getInstance(this.fragment.getActivity());
            // Pull-down passes maxId and its reply goes to loadMoreListener, while pull-up passes
            // "up" with minId and uses refreshListener.
            TucaoApi.pullDownTucao(this.fragment.tucaoData.tid, this.fragment.tucaoData.maxId, this.fragment.loadMoreListener);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (this.fragment.tucaoData == null) {
            this.fragment.listView.onRefreshComplete();
        } else {
            TucaoApi.getInstance(this.fragment.getActivity());
            // The "up" argument is the direction string loadTucao takes; pull-down uses a separate
            // method with no such argument.
            TucaoApi.loadTucao(this.fragment.tucaoData.tid, "up", this.fragment.tucaoData.minId, this.fragment.refreshListener);
        }
    }
}

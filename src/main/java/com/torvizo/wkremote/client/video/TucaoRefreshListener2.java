package com.torvizo.wkremote.client.video;

import android.widget.ListView;

import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * Pull-to-refresh handler: a() pulls newer comments past maxId, and b() loads older comments below
 * minId. Both only end the refresh animation until the first page exists.
 */
final class TucaoRefreshListener2 implements com.handmark.pulltorefresh.library.e.f<ListView> {
    final TucaoFragment fragment;

    TucaoRefreshListener2(TucaoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        if (this.fragment.tucaoData == null) {
            // Without data there is nothing to page from, so the spinner is simply stopped.
            this.fragment.listView.i();
        } else {
            TucaoApi.getInstance(this.fragment.getActivity());
            TucaoApi.pullDownTucao(this.fragment.tucaoData.pageId, this.fragment.tucaoData.maxId, this.fragment.loadMoreListener);
        }
    }

    @Override
    public void b() {
        if (this.fragment.tucaoData == null) {
            this.fragment.listView.i();
        } else {
            TucaoApi.getInstance(this.fragment.getActivity());
            TucaoApi.loadTucao(this.fragment.tucaoData.pageId, "up", this.fragment.tucaoData.minId, this.fragment.refreshListener);
        }
    }
}

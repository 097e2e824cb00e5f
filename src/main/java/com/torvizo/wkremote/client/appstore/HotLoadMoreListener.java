/*
 * Requests the next page of AppStoreHotFragment's list. It picks hot or new apps from the
 * fragment's listType and the page number from its page field, and sends responses to a new
 * AppListCallback. A listType other than 0 or 1 makes the request do nothing.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

final class HotLoadMoreListener implements BottomLoadListView.LoadMoreListener {

    final AppStoreHotFragment fragment;

    HotLoadMoreListener(AppStoreHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (fragment.listType == 0) {
            AppStoreApi.getInstance(fragment.getActivity());
            fragment.getActivity();
            AppStoreApi.loadHotApps(fragment.page, new AppStoreHotFragment.AppListCallback(fragment));
        } else if (1 == fragment.listType) {
            AppStoreApi.getInstance(fragment.getActivity());
            AppStoreApi.loadNewApps(fragment.page, new AppStoreHotFragment.AppListCallback(fragment));
        }
    }
}

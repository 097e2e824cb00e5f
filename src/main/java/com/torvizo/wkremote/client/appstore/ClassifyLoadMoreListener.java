/*
 * Requests the next page of a category list, using the AppStoreClassifyItem's current pageIndex
 * and classifyKey, and hands the response to a new ClassifyCallback of that same item.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

final class ClassifyLoadMoreListener implements BottomLoadListView.LoadMoreListener {

    final AppStoreClassifyItem classifyItem;

    ClassifyLoadMoreListener(AppStoreClassifyItem item) {
        classifyItem = item;
    }

    @Override
    public void onLoadMore() {
        AppStoreApi.getInstance(classifyItem);
        AppStoreApi.loadAppsByType(
                classifyItem.pageIndex, classifyItem.classifyKey, classifyItem.new ClassifyCallback());
    }
}

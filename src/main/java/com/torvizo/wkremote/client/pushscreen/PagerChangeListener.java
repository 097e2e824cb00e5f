/*
 * Connects the media pager to its activity. Selecting a page refreshes the page indicator. A view
 * change records the current index, updates the right title button for the item's MIME type, and
 * pushes that item and its neighbours to the remote device.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.torvizo.wkremote.client.widget.OrientationViewPager;

final class PagerChangeListener implements OrientationViewPager.ChangeViewCallback {
    final PushScreenMediaActivity activity;

    PagerChangeListener(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int i) {
        PushScreenMediaActivity.refreshPageIndicator(this.activity, i);
    }

    @Override
    public final void onViewChanged() {
        // Skips when the pager or folder is not ready, or when the index is past the list end, for
        // example index 3 with three files.
        if (this.activity.viewPager == null || this.activity.folder == null
                || this.activity.folder.mediaFiles == null) {
            return;
        }
        int currentItem = this.activity.viewPager.getCurrentItem();
        if (this.activity.folder.mediaFiles.size() <= currentItem) {
            return;
        }
        this.activity.initPosition = currentItem;
        MediaFolder.MediaItem item = this.activity.folder.mediaFiles.get(currentItem);
        PushScreenMediaActivity.refreshRightButton(this.activity, item.mimeType);
        ImagePusher.pushAdjacentImages(this.activity, this.activity.folder.mediaFiles,
                currentItem, this.activity.mediaStoreCallback);
    }
}

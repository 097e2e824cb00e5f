/*
 * Updates the search tab strip's counts. When a fragment reports a count for a keyword, every tab
 * whose name equals that keyword gets the count in the matching tabCounts slot, and the strip is
 * then redrawn.
 */
package com.torvizo.wkremote.client.video;

final class SearchProgressListener implements VideoSearchFragment.OnCountChangedListener {
    final VideoSearchActivity activity;

    SearchProgressListener(VideoSearchActivity videoSearchActivity) {
        this.activity = videoSearchActivity;
    }

    @Override
    public final void onCountChanged(String keyword, int count) {
        // tabCounts is indexed by tab position, so it must be at least as long as tabNames.
        if (this.activity.tabNames != null) {
            for (int i = 0; i < this.activity.tabNames.size(); i++) {
                if (((String) this.activity.tabNames.get(i)).equals(keyword)) {
                    this.activity.tabCounts[i] = count;
                }
            }
            if (this.activity.tabStrip != null) {
                this.activity.tabStrip.refresh();
            }
        }
    }
}

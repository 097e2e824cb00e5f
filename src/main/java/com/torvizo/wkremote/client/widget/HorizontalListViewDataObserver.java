/*
 * Keeps HorizontalListView in step with its adapter: a change marks the data as changed before
 * syncing, an invalidation resets the view after syncing, and both end by asking for a redraw and
 * a new layout.
 */
package com.torvizo.wkremote.client.widget;

import android.database.DataSetObserver;

final class HorizontalListViewDataObserver extends DataSetObserver {

	final HorizontalListView listView;

	HorizontalListViewDataObserver(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onChanged() {
		this.listView.markDataChanged();
		this.listView.resetNotifiedState();
		this.listView.sync();
		// Redraw and relayout are requested last, after the calls that change the list's state.
		this.listView.invalidate();
		this.listView.requestLayout();
	}

	@Override
	public final void onInvalidated() {
		this.listView.resetNotifiedState();
		this.listView.sync();
		this.listView.reset();
		this.listView.invalidate();
		this.listView.requestLayout();
	}
}

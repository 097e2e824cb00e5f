/*
 * Wraps a requestLayout call on a HorizontalListView so it can be passed wherever a Runnable is
 * accepted.
 */
package com.torvizo.wkremote.client.widget;

final class RequestLayoutRunnable implements Runnable {

	final HorizontalListView listView;

	RequestLayoutRunnable(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public final void run() {
		this.listView.requestLayout();
	}
}

/*
 * Hands every touch on the view to the list's gestureDetector and returns its answer, which tells
 * Android whether the event was consumed.
 */
package com.torvizo.wkremote.client.widget;

import android.view.MotionEvent;
import android.view.View;

final class HorizontalListViewTouchListener implements View.OnTouchListener {

	final HorizontalListView listView;

	HorizontalListViewTouchListener(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return this.listView.gestureDetector.onTouchEvent(event);
	}
}

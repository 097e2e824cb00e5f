/*
 * Feeds ViewPager scroll events into OrientationViewPager's state: scrolling is true only while
 * the user drags, each offset callback records a direction code in lastPosition, and the pager's
 * changeViewCallback hears of settling and of page selection.
 */
package com.torvizo.wkremote.client.widget;

import android.support.v4.view.ViewPager;

final class OrientationPageChangeListener implements ViewPager.OnPageChangeListener {

	final OrientationViewPager pager;

	OrientationPageChangeListener(OrientationViewPager viewPager) {
		this.pager = viewPager;
	}

	@Override
	public final void onPageScrollStateChanged(
			int status) {
		if (status == ViewPager.SCROLL_STATE_DRAGGING) { //drag
			this.pager.scrolling = true;
		} else {
			this.pager.scrolling = false;
		}
		// The callback runs before lastPosition is reset to 0, so it still sees the direction
		// recorded during the drag.
		if (status == ViewPager.SCROLL_STATE_SETTLING) {
			if (this.pager.changeViewCallback != null) {
				this.pager.changeViewCallback.onViewChanged();
			}
			this.pager.lastPosition = 0;
		}

	}

	@Override
	public final void onPageScrolled(
			int position, float positionOffset,
			int positionOffsetPixels) {
		// while dragging, record whether the offset shrank (1), grew (2) or stayed (0)
		if (this.pager.scrolling) {
			// targetPage holds the previous offset in pixels; for example 300 then 250 gives 1,
			// and 250 then 300 gives 2.
			if (this.pager.targetPage > positionOffsetPixels) {
				this.pager.lastPosition = 1;
			} else if (this.pager.targetPage < positionOffsetPixels) {
				this.pager.lastPosition = 2;
			} else if (this.pager.targetPage == positionOffsetPixels) {
				this.pager.lastPosition = 0;
			}
		}
		// Stored on every call, dragging or not, so the first drag event compares against the
		// latest offset.
		this.pager.targetPage = positionOffsetPixels;

	}

	@Override
	public final void onPageSelected(int position) {
		if (this.pager.changeViewCallback != null) {
			this.pager.changeViewCallback.onPageSelected(position);
		}
	}
}

/*
 * Sizes TabGroup's indicator to one tab's share of the group's width; TabGroup posts it after each
 * added tab so the group has been laid out.
 */
package com.torvizo.wkremote.client.widget;

import android.view.ViewGroup;

final class IndicatorWidthUpdater implements Runnable {
	final TabGroup tabGroup;

	IndicatorWidthUpdater(TabGroup tabGroup) {
		this.tabGroup = tabGroup;
	}

	@Override
	public final void run() {
		if (tabGroup.indicator != null) {
			ViewGroup.LayoutParams lp = tabGroup.indicator.getLayoutParams();
			// Integer division truncates: a 500 px group with 3 tabs gives a 166 px indicator.
			lp.width = tabGroup.getWidth() / tabGroup.getChildCount();
			tabGroup.indicator.setLayoutParams(lp);
		}
	}
}

package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * TabGroup's indicator slide to the checked tab: posted when the group has no width yet, run at
 * once otherwise.
 */
final class IndicatorSlideRunnable implements Runnable {
	final TabGroup tabGroup;
	/**
	 * The view id of the tab TabGroup checked.
	 */
	final int checkedId;

	IndicatorSlideRunnable(TabGroup tabGroup, int checkedId) {
		this.tabGroup = tabGroup;
		this.checkedId = checkedId;
	}

	@Override
	public final void run() {
		// A cleared selection finds no tab to slide to.
		View targetChild = tabGroup.findViewById(checkedId);
		if (targetChild == null) {
			return;
		}
		TranslateAnimation indicatorAnimation = new TranslateAnimation(tabGroup.indicatorOffset, targetChild.getLeft(), 0, 0);
		// Stores the new left edge so the next slide starts where this one ends.
		tabGroup.indicatorOffset = targetChild.getLeft();
		// Keeps the indicator at the end position, since the animation does not move its layout.
		indicatorAnimation.setFillAfter(true);
		indicatorAnimation.setDuration(100);
		indicatorAnimation.setInterpolator(new DecelerateInterpolator());
		tabGroup.indicator.clearAnimation();
		tabGroup.indicator.startAnimation(indicatorAnimation);
	}
}

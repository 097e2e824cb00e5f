/*
 * Horizontal RadioGroup of equal-width tabs with an optional indicator view that slides under the
 * checked tab. It registers itself as the group's own listener and reports each check to the
 * caller's listener as a child index. It hands indicator sizing to IndicatorWidthUpdater and
 * movement to IndicatorSlideRunnable.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class TabGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	View indicator;
	OnCheckedChangeListener checkedListener;
	Runnable indicatorUpdater = new IndicatorWidthUpdater(this);
	int indicatorOffset = 0;

	public TabGroup(Context context) {
		super(context);
		init();
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(RadioGroup.HORIZONTAL);
		super.setOnCheckedChangeListener(this);
	}

	public final void addTab(TabRadioButton tab) {
		super.addView(tab, -1, new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		// Removing the pending update before posting means several addTab calls in a row resize
		// the indicator once, after layout.
		removeCallbacks(indicatorUpdater);
		post(indicatorUpdater);
	}

	public void setTabIndicator(View indicator) {
		this.indicator = indicator;
	}

	public final void selectTab(int position) {
		if (position < getChildCount()) {
			check(getChildAt(position).getId());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedListener != null) {
			View v = findViewById(checkedId);
			// The caller gets the child index, not the view id: checking the third tab reports 2.
			checkedListener.onCheckedChanged(group, indexOfChild(v));
		}
		if (indicator != null) {
			// Before the first layout the children have no left position, so the slide is queued
			// until after layout.
			if (getWidth() == 0) {
				post(new IndicatorSlideRunnable(this, checkedId));
			} else {
				new IndicatorSlideRunnable(this, checkedId).run();
			}
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}
}

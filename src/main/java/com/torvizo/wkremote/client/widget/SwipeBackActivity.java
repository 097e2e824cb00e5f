/*
 * Activity base that wraps its window content in a SwipeBackLayout and adds slide transitions when
 * starting another activity or going back. onCreate moves the decor view's first child into the
 * layout, gives it the theme's window background, then puts the layout into the decor view in its
 * place.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.R;

public class SwipeBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeBackLayout layout = (SwipeBackLayout) LayoutInflater.from(this)
				.inflate(R.layout.activity_swipback_base, null);
		layout.activity = this;
		TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// If the theme's window background is not a resource, the id is 0 and
		// setBackgroundResource(0) leaves the content with no background.
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		ViewGroup bodyContent = (ViewGroup) decorView.getChildAt(0);
		bodyContent.setBackgroundResource(background);
		// The content must leave the decor view before addView, because a view that still has a
		// parent cannot be added to another.
		decorView.removeView(bodyContent);
		layout.addView(bodyContent);
		layout.setContentView(bodyContent);
		decorView.addView(layout);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.screenlock_slide_in_from_left, R.anim.screenlock_slide_out_from_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.screenlock_slide_out_from_right);
	}
}

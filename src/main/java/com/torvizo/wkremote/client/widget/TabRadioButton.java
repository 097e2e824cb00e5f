/*
 * RadioButton used as a TabGroup tab, with centred text and clickable and focusable. The public
 * constructor passes no attributes and android.R.attr.textStyle as the default style attribute.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public final class TabRadioButton extends RadioButton {
	public TabRadioButton(Context context) {
		this(context, null, android.R.attr.textStyle);
	}

	private TabRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
	}
}

/*
 * After a version check reports no update is needed, opens ScreenshotActivity from the drawer's
 * fragment, then passes the fragment's prefs, the "screenshot_redpoint" key and the given
 * ImageView to MenuPrefs.hideAndInit.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Intent;
import android.widget.ImageView;

import com.torvizo.wkremote.client.ScreenshotActivity;
import com.torvizo.wkremote.client.Util.MenuPrefs;
import com.torvizo.wkremote.client.api.VersionChecker.ResultCallback;

final class OpenScreenshotCallback implements ResultCallback {

	final DrawerButtonsFragment.DrawerAdapter owner;
	final ImageView view;

	OpenScreenshotCallback(DrawerButtonsFragment.DrawerAdapter owner, ImageView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onResult(boolean shouldUpdate) {
		if (!shouldUpdate) {
			// A detached fragment returns null, in which case the screen does not open and
			// hideAndInit is not called.
			if (this.owner.fragment.getActivity() != null) {
				Intent intent = new Intent(this.owner.fragment.getActivity(), ScreenshotActivity.class);
				this.owner.fragment.startActivity(intent);
				MenuPrefs.hideAndInit(this.owner.fragment.prefs, "screenshot_redpoint", this.view);
			}
		}
	}
}

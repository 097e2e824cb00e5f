/*
 * After a version check reports no update is needed, opens PushScreenActivity from the drawer's
 * fragment; when the fragment is detached, getActivity is null and nothing starts.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Intent;

import com.torvizo.wkremote.client.api.VersionChecker.ResultCallback;
import com.torvizo.wkremote.client.pushscreen.PushScreenActivity;

final class OpenPushScreenCallback implements ResultCallback {
	final DrawerButtonsFragment.DrawerAdapter owner;

	OpenPushScreenCallback(DrawerButtonsFragment.DrawerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean shouldUpdate) {
		if (!shouldUpdate) {
			if (this.owner.fragment.getActivity() != null) {
				Intent intent = new Intent(this.owner.fragment.getActivity(), PushScreenActivity.class);
				this.owner.fragment.startActivity(intent);
			}
		}
	}
}

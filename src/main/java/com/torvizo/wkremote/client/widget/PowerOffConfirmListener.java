package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.poweroff.DialogCallbacks;

/**
 * Runs the power-off request once the user confirms it.
 */
final class PowerOffConfirmListener implements DialogCallbacks.DialogConfirmListener {

	final CleanFragment owner;

	PowerOffConfirmListener(CleanFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onConfirm() {
		// The toast only says power-off is being tried; no result of powerOff is checked here.
		this.owner.showToast(this.owner.getString(R.string.txt_try_to_power_off));
		this.owner.powerOff();
		((MainActivity2) this.owner.getActivity()).closeDrawer();
	}
}

package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.poweroff.DialogCallbacks;

/**
 * Runs the power-off request once the user confirms it.
 */
final class PowerOffConfirmListener implements DialogCallbacks.DialogConfirmListener {

	final DrawerButtonsFragment owner;

	PowerOffConfirmListener(DrawerButtonsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onConfirm() {
		// The dialog has sent the power key; the toast says power-off is being tried and the check
		// that follows reports the outcome.
		this.owner.showToast(this.owner.getString(R.string.txt_try_to_power_off));
		this.owner.checkPowerOffResult();
		((MainActivity2) this.owner.getActivity()).closeDrawer();
	}
}

/*
 * Handles the power-off confirm dialog: confirming shows a trying-to-power-off toast, sends the
 * power key, starts the fragment's result check and closes the drawer; each button also passes its
 * own string key to f.a.
 */
package com.torvizo.wkremote.client.widget;

import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

final class PowerOffDialogListener implements ConfirmDialog.ConfirmDialogCallback {
	
	final DrawerButtonsFragment owner;
	
	PowerOffDialogListener(DrawerButtonsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onConfirm() {
		this.owner.showToast(this.owner.getString(R.string.txt_try_to_power_off));
		// The power key goes out first; the result check then runs against it.
		DrawerButtonsFragment.sendPowerKey();
		this.owner.checkPowerOffResult();
		((MainActivity2)this.owner.getActivity()).closeDrawer();
        f.a(this.owner.getActivity(), "power_off_by_protocol_yes_button");
	}
	
	@Override
	public final void onCancel() {
        f.a(this.owner.getActivity(), "power_off_by_protocol_cancel_button");
	}
}

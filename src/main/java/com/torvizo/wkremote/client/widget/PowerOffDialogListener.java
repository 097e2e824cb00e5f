package com.torvizo.wkremote.client.widget;

import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

/**
 * Confirm dialog for powering off; both buttons report a separate analytics event.
 */
final class PowerOffDialogListener implements ConfirmDialog.ConfirmDialogCallback {
	
	final CleanFragment owner;
	
	PowerOffDialogListener(CleanFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onConfirm() {
		this.owner.showToast(this.owner.getString(R.string.txt_try_to_power_off));
		// Called before powerOff so the fragment's power-off state starts fresh for this attempt.
		CleanFragment.resetPowerOff();
		this.owner.powerOff();
		((MainActivity2)this.owner.getActivity()).closeDrawer();
        f.a(this.owner.getActivity(), "power_off_by_protocol_yes_button");
	}
	
	@Override
	public final void onCancel() {
        f.a(this.owner.getActivity(), "power_off_by_protocol_cancel_button");
	}
}

/*
 * Handles both buttons of a confirm dialog for DrawerButtonsFragment: each sends a fast-clean
 * request through the fragment, true on confirm and false on cancel, and each stores false for the
 * first-use flag.
 */
package com.torvizo.wkremote.client.widget;

import com.umeng.a.f;
import com.torvizo.wkremote.client.PrefUtil;

final class CleanDialogListener implements ConfirmDialog.ConfirmDialogCallback {

	final DrawerButtonsFragment owner;

	CleanDialogListener(DrawerButtonsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onConfirm() {
		this.owner.sendFastClean(true);
        PrefUtil.putBoolean(owner.getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        f.a(this.owner.getActivity(), "QIHU_CLEAN_DIALOG_OK_CLICK");
	}

	@Override
	public final void onCancel() {
		this.owner.sendFastClean(false);
        PrefUtil.putBoolean(owner.getActivity(), "IS_SPEEDBALL_FIRST_TIME_TO_USE", false);
        // SpeedBallController reads this same key, and once it is true its taps go to the
        // version-check path instead of this dialog.
        PrefUtil.putBoolean(owner.getActivity(), "CLEAN_WITH_WUKONG", true);
        f.a(this.owner.getActivity(), "QIHU_CLEAN_DIALOG_CANCEL_CLICK");
	}
}

/*
 * Confirm sends the user to the activity's device list. Cancel has an empty body, so nothing
 * happens beyond what the dialog itself does.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The notice for boxes driven through their maker's protocol, where only the remote tab works:
 * "yes" opens the device list to connect another way, "no" stays on the remote.
 */
final class ProtocolDialogListener implements ConfirmDialog.ConfirmDialogCallback {
    final MainActivity2 activity;

    ProtocolDialogListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        activity.openDeviceList();
    }

    @Override
    public final void onCancel() {
    }
}

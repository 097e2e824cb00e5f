/*
 * Holds the dialog it serves so both buttons can dismiss it. dismissAllowingStateLoss lets that
 * dismissal happen even after the activity state has been saved. Confirm then starts
 * MiInstallerActivity; cancel only dismisses.
 */
package com.torvizo.wkremote.client;

import android.content.Intent;

import com.torvizo.wkremote.client.Adb.MiInstallerActivity;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The failed auto-install dialog: "install manually" opens the manual installer screen.
 */
final class MiInstallerDialogListener implements ConfirmDialog.ConfirmDialogCallback {
    final MainActivity2 activity;
    final ConfirmDialog dialog;

    MiInstallerDialogListener(MainActivity2 activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        dialog.dismissAllowingStateLoss();
        activity.startActivity(new Intent(activity, MiInstallerActivity.class));
    }

    @Override
    public final void onCancel() {
        dialog.dismissAllowingStateLoss();
    }
}

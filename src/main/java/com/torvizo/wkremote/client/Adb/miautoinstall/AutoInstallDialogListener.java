/*
 * Handles the auto-install prompt: confirming opens MiAutoInstallActivity for the owner's box,
 * cancelling just closes the dialog.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Intent;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class AutoInstallDialogListener implements ConfirmDialog.ConfirmDialogCallback {

    final AutoInstallDialog owner;

    AutoInstallDialogListener(AutoInstallDialog autoInstallDialog) {
        this.owner = autoInstallDialog;
    }

    @Override
    public final void onConfirm() {
        // "ip" and "protocolDevice" are the keys MiAutoInstallActivity.onCreate reads back; its
        // result returns to the owner activity under request code 5959.
        Intent intent = new Intent(owner.activity, MiAutoInstallActivity.class);
        intent.putExtra("ip", owner.serverIp);
        intent.putExtra("protocolDevice", owner.protocol);
        owner.activity.startActivityForResult(intent, 5959);
        owner.dialog.dismissAllowingStateLoss();
    }

    @Override
    public final void onCancel() {
        owner.dialog.dismiss();
    }
}

/*
 * Serves both as the dialog callback and as its own delayed check. Confirming dismisses the
 * dialog, asks the client to connect and posts this object to run 3000 ms later. When it runs, it
 * calls showXiaomiInstallRetry unless the current device has type 1. Cancel only dismisses.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * The retry dialog after the TV server was installed on a Xiaomi-type box: retrying searches for
 * the box again, and if its own server has not answered within 3 s the dialog comes back (three
 * times at most, then a toast).
 */
final class XiaomiInitDialogListener implements ConfirmDialog.ConfirmDialogCallback, Runnable {
    final MainActivity2 activity;
    final ConfirmDialog dialog;

    XiaomiInitDialogListener(MainActivity2 activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        dialog.dismissAllowingStateLoss();
        RemoteClient.getInstance().connect(activity);
        // Posting this same object means the check reads the device state when it runs, not when
        // the button was tapped.
        activity.handler.postDelayed(this, 3000);
    }

    @Override
    public final void onCancel() {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public final void run() {
        // Type 1 is a box that runs the app's own TV server.
        DeviceInfo device = RemoteClient.getDevice();
        if (device == null || device.type != 1) {
            activity.showXiaomiInstallRetry();
        }
    }
}

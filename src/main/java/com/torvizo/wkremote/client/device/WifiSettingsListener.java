/*
 * Handles the confirm dialog: confirming opens the system Wi-Fi settings screen, and cancelling
 * does nothing.
 */
package com.torvizo.wkremote.client.device;

import android.content.Intent;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class WifiSettingsListener implements ConfirmDialog.ConfirmDialogCallback {
    final DeviceFragmentActivity activity;

    WifiSettingsListener(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        try {
            // If the settings screen cannot start, for example with ActivityNotFoundException when
            // no app handles the action, the exception is swallowed and the dialog simply closes.
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCancel() {
    }
}

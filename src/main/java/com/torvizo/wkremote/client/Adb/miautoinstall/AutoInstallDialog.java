/*
 * Wraps a ConfirmDialog that asks whether to install automatically, keeping the activity, box IP
 * and protocol that AutoInstallDialogListener reads when the user confirms.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

public final class AutoInstallDialog {

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the dialog.
     */
    private ConfirmDialog.ConfirmDialogCallback listener = new AutoInstallDialogListener(
            this);

    String serverIp;

    Activity activity;

    int protocol;

    ConfirmDialog dialog;

    public AutoInstallDialog(Activity activity, String serverIp, int protocol) {
        this.activity = activity;
        this.serverIp = serverIp;
        this.protocol = protocol;
        // Arguments are title, message, confirm label and cancel label, all taken from resources.
        dialog = ConfirmDialog.newInstance(this.activity.getResources().getString(
                R.string.mi_autoinstall_title), this.activity.getResources().getString(
                R.string.mi_autoinstall_msg), this.activity
                .getResources().getString(R.string.install_auto), this.activity
                .getResources().getString(R.string.cancle));
        dialog.listener = listener;
    }

    public final void show(FragmentManager fm, String tag) {
        dialog.show(fm, tag);
    }

}

/*
 * Serves the install-failure dialog: confirming opens the help web page, cancelling finishes
 * MiAutoInstallActivity.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Intent;

import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.tucao.TucaoWebView;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class HelpDialogListener implements ConfirmDialog.ConfirmDialogCallback {

    final MiAutoInstallActivity activity;

    HelpDialogListener(final MiAutoInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        // Ignored while the activity is paused, so nothing starts in the background.
        if (activity.paused) {
            return;
        }
        Intent intent = new Intent(activity, TucaoWebView.class);
        intent.putExtra(
                "website",
                String.format(
                        "http://static.remote.example/foreign/help.html?wkfrom=client&v=%s",
                        FileUtil.getVersionCode(activity)));
        // If the page returns RESUTL_CODE_UPLOAD, onActivityResult starts the ADB install again;
        // yunInstall then switches any later failure dialog to its alternate strings.
        activity.startActivityForResult(intent, 5959);
        activity.yunInstall = true;
    }

    @Override
    public final void onCancel() {
        activity.finish();
    }
}

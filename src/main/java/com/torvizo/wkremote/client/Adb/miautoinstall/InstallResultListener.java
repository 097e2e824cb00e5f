/*
 * Receives the ADB install result: on success it pings the box to open the helper package, shows a
 * toast and finishes; on failure it shows a dialog offering manual installation, wired to
 * HelpDialogListener.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Adb.AdbInstallTask;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class InstallResultListener implements AdbInstallTask.InstallResultCallback {

    final MiAutoInstallActivity activity;

    InstallResultListener(final MiAutoInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final boolean isSuccess, final String message) {
        // While paused the result is dropped, so no toast or dialog appears and the activity stays
        // open.
        if (activity.paused) {
            return;
        }
        if (isSuccess) {
            PingRequest req = new PingRequest();
            req.request(ApiUrls.getOpenUrl(RemoteClient.getInstance()
                    .getDevice(), "com.torvizo.wkhelper"));
            Toast.makeText(activity, activity.getString(R.string.install_success),
                    Toast.LENGTH_LONG).show();
            activity.finish();

        } else {
            // Strings depend on yunInstall: the first failure uses the plain texts, and once the
            // help page has been opened a later failure uses the _yun variants.
            ConfirmDialog wkUninstallDialog = ConfirmDialog.newInstance(activity.getString(
                    activity.yunInstall ? R.string.auto_install_failed_yun
                            : R.string.auto_install_failed), activity.getString(
                    activity.yunInstall ? R.string.suggest_auto_installation_yun
                            : R.string.suggest_auto_installation), activity
                    .getString(R.string.install_manual), activity
                    .getString(R.string.cancle));
            // Not cancelable, so the user must pick install manual or cancel.
            wkUninstallDialog.setCancelable(false);
            wkUninstallDialog.listener = activity.dialogListener;
            wkUninstallDialog.show(activity.getSupportFragmentManager(), "fail");
        }
    }
}

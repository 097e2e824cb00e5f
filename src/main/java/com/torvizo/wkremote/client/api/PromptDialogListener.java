/*
 * Handles the answers to the server-outdated dialog that VersionChecker shows. Confirming starts a
 * download of the device's install URL and shows the owner's toast text; cancelling only closes
 * the dialog. Either way the dialog is dismissed and the checker's context and fragment manager
 * are cleared.
 */
package com.torvizo.wkremote.client.api;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.DownloadTask;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class PromptDialogListener implements ConfirmDialog.ConfirmDialogCallback {
	final VersionChecker owner;
	final ConfirmDialog dialog;

	PromptDialogListener(VersionChecker versionChecker,
			ConfirmDialog confirmDialog) {
		owner = versionChecker;
		dialog = confirmDialog;
	}

	@Override
	public void onConfirm() {
		RemoteClient instance = RemoteClient.getInstance();
		DeviceInfo device = instance.getDevice();

		// No download starts when there is no device or the checker was already reset.
		if (device != null && owner.context != null) {
			String updateUrl = ApiUrls.getInstallUrl(device,
					"http://remote-update.example/appstore/update.php?p=update",
					"",
					owner.context.getString(R.string.app_name), "0");
			new DownloadTask().tryExecute(new String[]{updateUrl});
			if (owner.context != null) {
				Toast.makeText(owner.context,
						owner.toastText, Toast.LENGTH_LONG)
						.show();
			}
		}
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		// Runs after the toast because the toast still reads owner.context, which reset() sets to
		// null.
		owner.reset();
  }

  @Override
  public void onCancel() {
    if (dialog != null) {
      dialog.dismissAllowingStateLoss();
    }
    owner.reset();
  }
}

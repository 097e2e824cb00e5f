/*
 * Receives the VersionChecker result for an app chosen in AppUninstallActivity's list. When the
 * result is false, it shows a ConfirmDialog whose texts come from the activity's resources. The
 * dialog's listener is a ConfirmUninstallListener bound to the same AppInfo.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final class UninstallConfirmCallback implements VersionChecker.ResultCallback
{
	final AppUninstallActivity.AppListAdapter outerCell;
	final AppLauncherFragment.AppInfo uninstallInfo;

	UninstallConfirmCallback(AppUninstallActivity.AppListAdapter adapter, AppLauncherFragment.AppInfo appInfo)
	{
		super();
		this.outerCell = adapter;
		this.uninstallInfo = appInfo;
	}

	@Override
	public final void onResult(boolean isSafety)
	{
		// The dialog opens only when the result is false and the activity's canShowDialog flag is
		// set. In every other case the call does nothing.
		if ((!isSafety) && (this.outerCell.outer.canShowDialog))
		{
			ConfirmDialog dialog = ConfirmDialog.newInstance(outerCell.outer.getString(R.string.uninstall_preloaded_dialog_title), outerCell.outer.getString(R.string.uninstall_preloaded_dialog_context), outerCell.outer.getString(R.string.uninstall_preloaded_dialog_yes), outerCell.outer.getString(R.string.uninstall_preloaded_dialog_no));
			dialog.listener = outerCell.outer.new ConfirmUninstallListener(this.uninstallInfo);
			// The tag app_uninstall_safety is the name the dialog is registered under in the
			// activity's fragment manager.
			dialog.show(outerCell.outer.getSupportFragmentManager(), "app_uninstall_safety");
		}
	}
}

/*
 * Runs when the user confirms an UninstallConfirmDialog for one app. It starts an UninstallTask
 * with the app's package name and the text the dialog returned, then sets the shared
 * AppListRepository loading flag.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.loader.UninstallTask;
import com.torvizo.wkremote.client.widget.guidepage.UninstallConfirmDialog;

final class UninstallInputCallback
  implements UninstallConfirmDialog.ConfirmListener
{
  final AppUninstallActivity.AppListAdapter adapter;
  final AppLauncherFragment.AppInfo appInfo;

  UninstallInputCallback(AppUninstallActivity.AppListAdapter adapter, AppLauncherFragment.AppInfo appInfo)
  {
    this.adapter = adapter;
    this.appInfo = appInfo;
  }

  @Override
  public final void onConfirm(String input)
  {
    new UninstallTask().tryExecute(new String[] { this.appInfo.packageName, input });
    // The flag is set as soon as the task is started, without waiting for it to finish.
    AppListRepository.getInstance().loading = true;
  }
}

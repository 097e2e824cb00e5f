/*
 * Runs after the user confirms an uninstall in the dialog opened by AppActionListener. It starts
 * an UninstallTask with the owner's package name and the dialog's result string. It then sets the
 * shared AppListRepository loading flag to true.
 */
package com.torvizo.wkremote.client.launcher;

import com.umeng.a.f;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.loader.UninstallTask;
import com.torvizo.wkremote.client.widget.guidepage.UninstallConfirmDialog;

final class UninstallConfirmListener
  implements UninstallConfirmDialog.ConfirmListener
{
  final AppActionListener owner;

  UninstallConfirmListener(AppActionListener appActionListener)
  {
    this.owner = appActionListener;
  }

  @Override
  public final void onConfirm(String result)
  {
    new UninstallTask().tryExecute(new String[] { this.owner.packageName, result });
    f.a(this.owner.launcher.getActivity(), "uninstall_app_by_long_click", this.owner.packageName);
    AppListRepository.getInstance().loading = true;
  }
}

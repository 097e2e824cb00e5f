/*
 * Handles the choices in the long-press options dialog for one launcher app. Pinning and unpinning
 * edit the fragment's shared priority list and re-sort the grid. They then save the list as
 * comma-separated text under "prioritylist" in the "applauncherfragment" preferences, so it
 * survives restarts. Uninstall only opens a confirmation dialog; the uninstall itself starts from
 * UninstallConfirmListener, which reads the package name kept here.
 */
package com.torvizo.wkremote.client.launcher;

import android.content.SharedPreferences;

import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.AppOptionsDialog;
import com.torvizo.wkremote.client.widget.guidepage.UninstallConfirmDialog;

final class AppActionListener
  implements AppOptionsDialog.OptionsListener
{
  final String packageName;
  final String label;
  final AppLauncherFragment launcher;

  AppActionListener(AppLauncherFragment launcherFragment, String packageName, String label)
  {
    this.launcher = launcherFragment;
    this.packageName = packageName;
    this.label = label;
  }

  @Override
  public final void onStickToTop()
  {
    // The list is loaded lazily and may still be null here, so it must be ensured before it is
    // changed.
    this.launcher.ensurePriorityList();
    // Appending puts the app after those already pinned, because refreshAppList ranks each pinned
    // app by its index in this list.
    this.launcher.priorityList.add(this.packageName);
    f.a(this.launcher.getActivity(), "app_set_top", this.packageName);
    this.launcher.refreshAppList();
    SharedPreferences sp = this.launcher.getActivity().getSharedPreferences("applauncherfragment", 0);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("prioritylist", this.launcher.priorityList.toString());
    editor.apply();
  }

  @Override
  public final void onCancelTop()
  {
    this.launcher.ensurePriorityList();
    this.launcher.priorityList.remove(this.packageName);
    this.launcher.refreshAppList();
    SharedPreferences sp = this.launcher.getActivity().getSharedPreferences("applauncherfragment", 0);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("prioritylist", this.launcher.priorityList.toString());
    editor.apply();
  }

  @Override
  public final void onUninstall()
  {
    String title = this.launcher.getString(R.string.txt_clean_unisntall_app_data) + "\"" + this.label + "\"";
    UninstallConfirmDialog confirmDlg = UninstallConfirmDialog.newInstance(title);
    confirmDlg.listener = new UninstallConfirmListener(this);
    confirmDlg.show(this.launcher.getActivity().getSupportFragmentManager(), "uninstall_dialog");
    // The cast throws ClassCastException if the host activity is not a MainActivity2.
    if (PrefUtil.getBoolean(this.launcher.getActivity(), "intenttohome", false))
    {
      MainActivity2 mainActivity = (MainActivity2)this.launcher.getActivity();
      mainActivity.selectFirstTab();
    }
    this.launcher.updateLauncherState();
  }
}

/*
 * Expands the collapsed grid when the footer button is tapped. It stores SHOW_ALL_APP_LIST as
 * true, which hides the footer and makes the adapter count every app, then re-sorts. Taps made
 * before any app list arrives are ignored.
 */
package com.torvizo.wkremote.client.launcher;

import android.view.View;

import com.torvizo.wkremote.client.PrefUtil;

final class ShowAllClickListener
  implements View.OnClickListener
{
  final AppLauncherFragment fragment;

  ShowAllClickListener(AppLauncherFragment appLauncherFragment)
  {
    this.fragment = appLauncherFragment;
  }

  public final void onClick(View v)
  {
    if ((this.fragment.appList != null) && (this.fragment.appList.size() > 0))
    {
      PrefUtil.putBoolean(this.fragment.getActivity(), "SHOW_ALL_APP_LIST", true);
      this.fragment.updateFooterVisibility();
      this.fragment.refreshAppList();
    }
  }
}

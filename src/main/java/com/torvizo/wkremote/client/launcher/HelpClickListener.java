/*
 * Opens the in-app help web page when either empty-state view is tapped, passing the app's version
 * code in the page address. The isAdded check skips taps once the fragment is detached, because
 * getActivity would then return null.
 */
package com.torvizo.wkremote.client.launcher;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

final class HelpClickListener
  implements View.OnClickListener
{
  final AppLauncherFragment fragment;

  HelpClickListener(AppLauncherFragment appLauncherFragment)
  {
    this.fragment = appLauncherFragment;
  }

  public final void onClick(View v)
  {
    if (this.fragment.isAdded())
    {
      Intent intent = new Intent(this.fragment.getActivity(), TucaoWebView.class);
      intent.putExtra("website", String.format("http://static1.remotehub.example/foreign/help.html?wkfrom=client&v=%s", new Object[] { Integer.valueOf(FileUtil.getVersionCode(this.fragment.getActivity())) }));
      this.fragment.startActivity(intent);
    }
  }
}

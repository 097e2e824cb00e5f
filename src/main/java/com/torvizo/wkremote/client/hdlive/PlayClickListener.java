/*
 * Handles a tap on a history row's play control. The HDClassifyItem stored as the clicked view's
 * tag is prepared through HdLiveManager, opened through ChannelPlayer with the type string from
 * RemoteConfig, and announced with a toast. Nothing happens unless the fragment is resumed and its
 * activity is a MainActivity2.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.umeng.a.f;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.stat.AppStatTask;

final class PlayClickListener
  implements View.OnClickListener
{
  final HistoryFragment.HistoryAdapter host;
  
  PlayClickListener(HistoryFragment.HistoryAdapter paramHistoryAdapter)
  {
    this.host = paramHistoryAdapter;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.host.fragment.isInResumedState())
    {
      f.a(this.host.fragment.getActivity(), "HD_LIVE_HISTORY_PLAY_VIDEO");
      if ((this.host.fragment.getActivity() instanceof MainActivity2))
      {
        HDClassifyItem item = (HDClassifyItem)paramView.getTag();
        HdLiveManager.prepare(this.host.fragment.getActivity(), item);
        ChannelPlayer.getInstance();
        ChannelPlayer.openChannel(this.host.fragment.getActivity(), this.host.fragment.getChildFragmentManager(), item, RemoteConfig.getInstance().buildParams());
        ChannelPlayer.getInstance();
        // resolvePlayType runs again on the same inputs to get the play-type name for the
        // statistics task, because openChannel does not return it.
        String str = ChannelPlayer.resolvePlayType(RemoteConfig.getInstance().buildParams(), item);
        // Only start a new statistics task when none is running
        if ((this.host.fragment.statTask == null) || (this.host.fragment.statTask.status != AsyncTask.Status.RUNNING))
        {
          this.host.fragment.statTask = new AppStatTask(this.host.fragment.getActivity(), "3", "19", new String[] { item.name, str });
          this.host.fragment.statTask.start();
        }
        // The toast puts the channel name into the lv_player_toast string.
        Toast.makeText(this.host.fragment.getActivity(), this.host.fragment.getString(R.string.lv_player_toast, new Object[] { item.name }), 0).show();
        this.host.fragment.getActivity();
        this.host.fragment.getChildFragmentManager();
        ClickStats.init();
      }
    }
  }
}

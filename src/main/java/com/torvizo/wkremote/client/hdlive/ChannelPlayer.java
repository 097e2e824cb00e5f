/*
 * Opens a TV channel described by an HDClassifyItem with one of three play types, "dsj", "dsm" or
 * "vst". openChannel prefers the item's own intent; otherwise it picks a type through
 * resolvePlayType and dispatches on it. openChannelByType dispatches on a type the caller gives,
 * without checking that the item has a value for it. "dsj" runs an InstallCheckTask with the
 * item's dsj value, while "dsm" and "vst" start VideoLauncher with an adapter built for that type
 * and return without doing anything when no FragmentManager is given. All the entry points are
 * static; getInstance only hands out a lazily created shared object.
 */
package com.torvizo.wkremote.client.hdlive;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.umeng.a.f;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.event.loader.InstallCheckTask;
import com.torvizo.wkremote.client.video.VideoLauncher;

public class ChannelPlayer
{
  private static ChannelPlayer instance;
  
  private ChannelPlayer() {}
  
  public static ChannelPlayer getInstance()
  {
    if (instance == null) {
      // The second null check inside the class lock stops two threads that both saw null from each
      // creating an instance.
      synchronized (ChannelPlayer.class)
      {
        if (instance == null) {
          instance = new ChannelPlayer();
        }
      }
    }
    return instance;
  }
  
  public static void openChannel(Context paramContext, FragmentManager paramFragmentManager, HDClassifyItem paramHDClassifyItem, String paramString)
  {
    if ((paramContext == null) || (paramHDClassifyItem == null)) {
      return;
    }
    // A non-empty intent wins over every play type, and paramString is then ignored.
    if (!TextUtils.isEmpty(paramHDClassifyItem.intent))
    {
      VideoLauncher.getInstance().startVideo(paramContext, paramFragmentManager, paramHDClassifyItem.getLiveIntentAdapter(), null);
      return;
    }
    paramString = resolvePlayType(paramString, paramHDClassifyItem);
    // An empty result means the item has none of dsj, dsm or vst, so nothing is opened.
    if (TextUtils.isEmpty(paramString)) {
      return;
    }
    if (paramString.equals("dsj"))
    {
      new InstallCheckTask(paramContext).tryExecute(new String[] { paramHDClassifyItem.dsj });
      f.a(paramContext, "open_tv_channel_dsj", paramHDClassifyItem.name);
      return;
    }
    if (paramString.equals("dsm"))
    {
      if (paramFragmentManager != null)
      {
        VideoLauncher.getInstance().startVideo(paramContext, paramFragmentManager, paramHDClassifyItem.getVideoMutualAdapter("dsm"), null);
        f.a(paramContext, "open_tv_channel_dsm", paramHDClassifyItem.name);
      }
    }
    else if ((paramString.equals("vst")) && (paramFragmentManager != null))
    {
      VideoLauncher.getInstance().startVideo(paramContext, paramFragmentManager, paramHDClassifyItem.getVideoMutualAdapter("vst"), null);
      f.a(paramContext, "open_tv_channel_vst", paramHDClassifyItem.name);
    }
  }
  
  public static void openChannelByType(Context paramContext, FragmentManager paramFragmentManager, HDClassifyItem paramHDClassifyItem, String paramString)
  {
    // An unknown type string falls through every branch and opens nothing.
    if ((paramContext == null) || (TextUtils.isEmpty(paramString))) {
      return;
    }
    if (paramString.equals("dsj"))
    {
      new InstallCheckTask(paramContext).tryExecute(new String[] { paramHDClassifyItem.dsj });
      f.a(paramContext, "open_tv_channel_dsj", paramHDClassifyItem.name);
      return;
    }
    if (paramString.equals("dsm"))
    {
      if (paramFragmentManager != null)
      {
        VideoLauncher.getInstance().startVideo(paramContext, paramFragmentManager, paramHDClassifyItem.getVideoMutualAdapter("dsm"), null);
        f.a(paramContext, "open_tv_channel_dsm", paramHDClassifyItem.name);
      }
    }
    else if ((paramString.equals("vst")) && (paramFragmentManager != null))
    {
      VideoLauncher.getInstance().startVideo(paramContext, paramFragmentManager, paramHDClassifyItem.getVideoMutualAdapter("vst"), null);
      f.a(paramContext, "open_tv_channel_vst", paramHDClassifyItem.name);
    }
  }
  
  // Uses the requested play type if the item supports it, otherwise the first available one
  public static String resolvePlayType(String paramString, HDClassifyItem paramHDClassifyItem)
  {
    String str = "";
    if (TextUtils.isEmpty(""))
    {
      // A null or empty request defaults to "dsj".
      if (TextUtils.isEmpty(paramString)) {
        paramString = "dsj";
      }
      if ((paramString.equals("dsj")) && (!TextUtils.isEmpty(paramHDClassifyItem.dsj))) {
        str = "dsj";
      } else if ((paramString.equals("dsm")) && (!TextUtils.isEmpty(paramHDClassifyItem.dsm))) {
        str = "dsm";
      } else if ((paramString.equals("vst")) && (!TextUtils.isEmpty(paramHDClassifyItem.vst))) {
        str = "vst";
      }
    }
    // Fallback order is dsj, then dsm, then vst: a request for "vst" on an item with only dsm set
    // returns "dsm", and an item with none of the three returns an empty string.
    if (TextUtils.isEmpty(str))
    {
      if (!TextUtils.isEmpty(paramHDClassifyItem.dsj)) {
        str = "dsj";
      } else if (!TextUtils.isEmpty(paramHDClassifyItem.dsm)) {
        str = "dsm";
      } else if (!TextUtils.isEmpty(paramHDClassifyItem.vst)) {
        str = "vst";
      }
    }
    return str;
  }
}

/*
 * Handles taps on a channel row in the history list. An expanded row collapses, a row whose
 * programmes are cached expands at once, and any other row starts a schedule request whose
 * response ChannelDataCallback uses to expand it. Every branch returns true, so the list view
 * never applies its own expand or collapse, and the item's isExpand flag is kept in step with the
 * view by hand.
 */
package com.torvizo.wkremote.client.hdlive;

import android.view.View;
import android.widget.ExpandableListView;

import com.umeng.a.f;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.api.LiveShowApi;

final class ClassifyGroupClickListener
  implements ExpandableListView.OnGroupClickListener
{
  final HistoryFragment fragment;
  
  ClassifyGroupClickListener(HistoryFragment paramHistoryFragment)
  {
    this.fragment = paramHistoryFragment;
  }
  
  @Override
  public final boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong)
  {
    if (paramExpandableListView.isGroupExpanded(paramInt))
    {
      paramExpandableListView.collapseGroup(paramInt);
      ((HDClassifyItem)this.fragment.classifyItems.get(paramInt)).isExpand = false;
      this.fragment.adapter.notifyDataSetChanged();
      return true;
    }
    f.a(this.fragment.getActivity(), "HD_LIVE_HISTORY_DETAILS");
    HDClassifyItem item = (HDClassifyItem)this.fragment.classifyItems.get(paramInt);
    if (this.fragment.channelCache.containsKey(item.wkid))
    {
      ((HDClassifyItem)this.fragment.classifyItems.get(paramInt)).isExpand = true;
      this.fragment.expandGroup(paramInt);
      this.fragment.adapter.notifyDataSetChanged();
      return true;
    }
    // Programme list not cached yet: load it and expand once it arrives
    this.fragment.setLoading(true);
    LiveShowApi.getInstance(this.fragment.getActivity());
    // Both the cache check and the request use the item's wkid, which ChannelDataCallback matches
    // against the wkid in the response.
    LiveShowApi.loadLiveShow(item.wkid, this.fragment.channelCallback);
    return true;
  }
}

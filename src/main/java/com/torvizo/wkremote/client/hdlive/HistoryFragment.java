/*
 * Shows the stored history channels as groups of an expandable list; each group's children are
 * that channel's programme time groups. onResume reloads the history and registers on the bus, and
 * ChannelList events fill in each channel's currentShow. Group clicks go to
 * ClassifyGroupClickListener. channelCallback, channelCache, setLoading, showError and expandGroup
 * are public, so code outside the fragment can drive programme loading and opening. The adapter
 * reads classifyItems and channelCache straight from the fragment, so every change to them needs
 * notifyDataSetChanged.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.torvizo.http.ApiCallback;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live tab's history: the channels played before, each with the show now on air and a play
 * button; a channel opens to its programme list, loaded once and then kept in channelCache.
 */
public final class HistoryFragment extends BaseFragment {
  /**
   * Replaced with fresh rows on each resume, so currentShow holds whatever those rows carry until
   * the next ChannelList arrives.
   */
  public List<HDClassifyItem> classifyItems = new ArrayList<HDClassifyItem>();
  /**
   * Keyed by wkid; a channel with no entry has no children, so expanding it shows nothing until
   * its programmes are cached.
   */
  public Map<String, List<HDModel.TimeGroup>> channelCache = new HashMap<String, List<HDModel.TimeGroup>>();
  public HistoryAdapter adapter = new HistoryAdapter(this);
  public ApiCallback channelCallback = new ChannelDataCallback(this);
  public AppStatTask statTask;
  private ExpandableListView listView;
  private View loadingView;

  public static HistoryFragment newInstance() {
    return new HistoryFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.hdlive_list_fragment, container, false);
    this.listView = (ExpandableListView) view.findViewById(R.id.hdlive_list);
    this.loadingView = view.findViewById(R.id.hdlive_loading);
    TextView emptyView = (TextView) view.findViewById(R.id.hdlive_empty);
    emptyView.setText(R.string.lv_history_empty);
    this.listView.setEmptyView(emptyView);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnGroupClickListener(new ClassifyGroupClickListener(this));
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loaded before registering, so any ChannelList delivered from then on is matched against the
    // fresh rows.
    this.classifyItems = HdLiveManager.getHistory(getActivity());
    this.adapter.notifyDataSetChanged();
    EventBusHolder.getBus().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBusHolder.getBus().unregister(this);
  }

  /** The shows now on air (posted by ChannelListCallback) go beside the channels they play on. */
  @Subscribe
  public void onChannelList(HDModel.ChannelList list) {
    // Every item is compared with every show, so n items and m shows cost n*m checks. A show
    // matching no item is ignored, and an item with no match keeps its earlier currentShow.
    for (HDClassifyItem item : this.classifyItems) {
      for (HDModel.ChannelItem channel : list.channels) {
        if (channel.wkid.equals(item.wkid)) {
          item.currentShow = channel.name;
        }
      }
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * The null check covers calls made before onCreateView.
   */
  public void setLoading(boolean loading) {
    if (this.loadingView != null) {
      this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
  }

  public void showError() {
    // getActivity is null once the fragment is detached, so a failure reported after that shows no
    // toast.
    if (getActivity() != null) {
      Toast.makeText(getActivity(), R.string.lv_load_error, Toast.LENGTH_SHORT).show();
    }
  }

  public void expandGroup(int index) {
    if (this.listView != null) {
      this.listView.expandGroup(index);
    }
  }

  public static final class HistoryAdapter extends BaseExpandableListAdapter {
    final HistoryFragment fragment;

    HistoryAdapter(HistoryFragment fragment) {
      this.fragment = fragment;
    }

    /**
     * A channel with no cached programmes gets a new empty list, so its count is 0 and never null.
     * That list is not stored, so an entry cached later is picked up on the next refresh.
     */
    private List<HDModel.TimeGroup> programs(int groupPosition) {
      List<HDModel.TimeGroup> groups = this.fragment.channelCache.get(this.fragment.classifyItems.get(groupPosition).wkid);
      return groups != null ? groups : new ArrayList<HDModel.TimeGroup>();
    }

    @Override
    public int getGroupCount() {
      return this.fragment.classifyItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return programs(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
      return this.fragment.classifyItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return programs(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
      // Position ids change whenever a reload returns the history in a new order.
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hdlive_history_item, parent, false);
      }
      HDClassifyItem item = this.fragment.classifyItems.get(groupPosition);
      ((TextView) convertView.findViewById(R.id.hdlive_channel_name)).setText(item.name);
      ((TextView) convertView.findViewById(R.id.hdlive_channel_show)).setText(item.currentShow);
      View play = convertView.findViewById(R.id.hdlive_channel_play);
      // The tag carries this row's item because recycled views are rebound to other groups; a new
      // PlayClickListener is attached on every bind.
      play.setTag(item);
      play.setOnClickListener(new PlayClickListener(this));
      return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
      }
      HDModel.TimeGroup group = programs(groupPosition).get(childPosition);
      // A group with two programmes gives three lines: the group's time, then each programme's
      // time, two spaces and its name.
      StringBuilder text = new StringBuilder(group.time);
      for (HDModel.ProgramItem program : group.programs) {
        text.append('\n').append(program.time).append("  ").append(program.name);
      }
      ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Children are read-only text, so taps on them do nothing.
      return false;
    }
  }
}

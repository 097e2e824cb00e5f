/*
 * Categories are shown in an expandable list where each group is a category and its children are
 * that category's channels. The list starts empty. onResume registers on the event bus and asks
 * HdLiveLoader to load. The HDModel posted back replaces the categories, refreshes the adapter and
 * expands the group named by the argument. The adapter reads the fragment's classifies field
 * directly, so any replacement of that list must be followed by notifyDataSetChanged, or the
 * positions given to the adapter and the click handler go stale.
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
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.HdLiveLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The live tab's categories (HdLiveLoader's HDModel), each opening to its channels; a channel
 * click plays it on the TV and records it in the history. The argument names a category to open
 * at once ("" for none).
 */
public final class ClassifyFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
  /**
   * Replaced as a whole by onModel, never merged; until the first model arrives, the list shows
   * only its empty view.
   */
  private List<HDModel.HDClassify> classifies = new ArrayList<HDModel.HDClassify>();
  private ExpandableListView listView;
  private final ClassifyAdapter adapter = new ClassifyAdapter();

  public static ClassifyFragment newInstance(String classify) {
    ClassifyFragment fragment = new ClassifyFragment();
    Bundle args = new Bundle();
    args.putString("classify", classify);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.hdlive_list_fragment, container, false);
    this.listView = (ExpandableListView) view.findViewById(R.id.hdlive_list);
    TextView emptyView = (TextView) view.findViewById(R.id.hdlive_empty);
    emptyView.setText(R.string.lv_classify_empty);
    this.listView.setEmptyView(emptyView);
    // The loading indicator is always hidden here, because the categories arrive later through the
    // bus and the empty view is shown until they do.
    view.findViewById(R.id.hdlive_loading).setVisibility(View.GONE);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnChildClickListener(this);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering before the load is started lets a model posted during the load reach onModel.
    // onPause unregisters, so models posted while the fragment is paused are not delivered to it.
    EventBusHolder.getBus().register(this);
    // Runs on every resume, so each return to the tab asks for the categories again.
    HdLiveLoader.load(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBusHolder.getBus().unregister(this);
  }

  @Subscribe
  public void onModel(HDModel model) {
    this.classifies = model.channel;
    this.adapter.notifyDataSetChanged();
    // Every category whose cn equals the argument is expanded: two categories with that name both
    // open, and a name absent from the model opens none.
    String classify = getArguments().getString("classify");
    // The listView check skips expansion when a model arrives before onCreateView has set the
    // view.
    for (int i = 0; i < this.classifies.size() && this.listView != null; i++) {
      if (this.classifies.get(i).cn.equals(classify)) {
        this.listView.expandGroup(i);
      }
    }
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // Positions index straight into classifies, so they match only while the adapter has been told
    // of the current list.
    HDClassifyItem item = this.classifies.get(groupPosition).tn.get(childPosition);
    // The history row is written before the player is opened.
    HdLiveManager.prepare(getActivity(), item);
    ChannelPlayer.openChannel(getActivity(), getChildFragmentManager(), item, RemoteConfig.getInstance().buildParams());
    Toast.makeText(getActivity(), getString(R.string.lv_player_toast, item.name), Toast.LENGTH_SHORT).show();
    // Returning true marks the click as handled.
    return true;
  }

  final class ClassifyAdapter extends BaseExpandableListAdapter {
    @Override
    public int getGroupCount() {
      return classifies.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return classifies.get(groupPosition).tn.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
      return classifies.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return classifies.get(groupPosition).tn.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public boolean hasStableIds() {
      // Ids are only positions, so they do not survive a new model reordering the list.
      return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      return row(android.R.layout.simple_expandable_list_item_1, classifies.get(groupPosition).cn, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      return row(android.R.layout.simple_list_item_1, classifies.get(groupPosition).tn.get(childPosition).name, convertView, parent);
    }

    /**
     * Reuses convertView when one is given and fills its text1; both framework layouts used here
     * contain that id.
     */
    private View row(int layout, String text, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
      }
      ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }
}

/*
 * Shows the apps installed on the connected remote device as a four-column icon grid and lets the
 * user launch, pin or uninstall them. While resumed it listens on the event bus for the app list,
 * the white/black list and online config. Each arrival feeds refreshAppList, which copies appList
 * into visibleApps, gives every app a sortRank and sorts by it. Pinned apps come from a
 * comma-separated preference list and white-listed ones from the loaded list, and ranks below
 * 1048575 count as ranked. When more than eight apps are ranked, the grid shows only those and a
 * footer button reveals the rest.
 */
package com.torvizo.wkremote.client.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.api.Defaults;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.event.loader.WhiteBlackListLoader;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.video.TrackedFragment;
import com.torvizo.wkremote.client.widget.AppOptionsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public final class AppLauncherFragment extends TrackedFragment
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  /**
   * Rebuilt from RemoteConfig when the view is created and again on each Defaults event.
   */
  public String configValue;
  private View emptyView;
  private View emptyView2;
  private ProgressBar progressBar;
  private View footerView;
  private TextView footerButton;
  private LinearLayout footerRoot;
  /**
   * True between onResume and onPause; it gates reloading in setUserVisibleHint and the work in
   * updateLauncherState.
   */
  private boolean resumed;
  private AppStatTask appTask;
  /**
   * Latest list delivered by the loader; refreshAppList does nothing while it is null or empty.
   */
  List<AppInfo> appList = new ArrayList();
  private AppGridAdapter gridAdapter;
  private WhiteBlackListLoader.WhiteBlackList listConfig;
  private GridViewWithHeaderAndFooter gridView;
  /**
   * Sorted copy of appList that the adapter and both click handlers index by position.
   */
  private List<AppInfo> visibleApps = new LinkedList();
  /**
   * Packages whose icon is fetched by package name from a fixed image host instead of from the
   * device.
   */
  private String[] vendorSettingsPackages = { "com.baidu.tv.settings", "com.baidu.box.resourcemanager", "com.letv.lecloud.disk" };
  /**
   * Packages that all share one fixed icon; this check runs after the one above, so it wins if a
   * package is in both.
   */
  private String[] specialIconPackages = { "com.mele.settings", "com.softwinner.MeleFileManager", "com.mele.webnav", "com.android.onlineupgrade", "com.android.browser", "com.android.music" };
  /**
   * Lazily loaded by ensurePriorityList; a package's index in this list becomes its sortRank.
   */
  PriorityList priorityList;

  public static AppLauncherFragment newInstance()
  {
    return new AppLauncherFragment();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setHasOptionsMenu(true);
  }

  @SuppressLint({ "InflateParams" })
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_app_launcher, container, false);
    this.gridView = ((GridViewWithHeaderAndFooter)root.findViewById(R.id.app_grid));
    this.footerView = inflater.inflate(R.layout.grid_footerview, null, false);
    this.footerRoot = ((LinearLayout)this.footerView.findViewById(R.id.root_foot_view));
    this.footerButton = ((TextView)this.footerRoot.findViewById(R.id.footview_btn));
    this.footerButton.setOnClickListener(new ShowAllClickListener(this));
    this.gridView.addFooterView(this.footerView);
    this.gridView.setOnItemClickListener(this);
    this.gridView.setOnItemLongClickListener(this);
    this.emptyView = root.findViewById(R.id.empty_view_clickable);
    this.emptyView2 = root.findViewById(R.id.empty_view_clickable2);
    this.progressBar = ((ProgressBar)root.findViewById(R.id.progress_bar));
    HelpClickListener helpClickListener = new HelpClickListener(this);
    this.emptyView.setOnClickListener(helpClickListener);
    this.emptyView2.setOnClickListener(helpClickListener);
    this.gridAdapter = new AppGridAdapter(getActivity());
    this.gridView.setAdapter(this.gridAdapter);
    this.configValue = RemoteConfig.getInstance().buildParams();
    return root;
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // View fields are dropped here, so setViewVisible has to tolerate null for calls that come
    // after this.
    this.gridView = null;
    this.emptyView = null;
    this.emptyView2 = null;
    this.progressBar = null;
    this.footerView = null;
    this.footerButton = null;
    this.footerRoot = null;
  }

  // Hides the view when isGone is true, shows it otherwise.
  private static void setViewVisible(View view, boolean isGone)
  {
    // Views are null after onDestroyView, so calls made then are ignored.
    if (view == null)
      return;
    if (isGone)
    {
      view.setVisibility(View.GONE);
    }
    else
    {
      view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the whole grid when isGone is true and shows it otherwise; the footer row is handled by
   * updateFooterVisibility.
   */
  private void setFooterVisible(boolean isGone)
  {
    if (isGone)
    {
      setViewVisible(this.gridView, true);
    }
    else
    {
      setViewVisible(this.gridView, false);
    }
  }

  /**
   * Passing true hides the progress bar and both help views together; passing false shows all
   * three.
   */
  private void setEmptyViewsVisible(boolean isGone)
  {
    if (isGone)
    {
      setViewVisible(this.progressBar, true);
      setViewVisible(this.emptyView, true);
      setViewVisible(this.emptyView2, true);
    }
    else
    {
      setViewVisible(this.progressBar, false);
      setViewVisible(this.emptyView, false);
      setViewVisible(this.emptyView2, false);
    }
  }

  @Subscribe
  public final void OnlineConfigSuccess(Defaults config)
  {
    this.configValue = RemoteConfig.getInstance().buildParams();
  }

  public void onResume()
  {
    super.onResume();
    this.resumed = true;
    // Cleared so the grid starts empty; it fills again when refreshAppList runs on the next
    // app-list event.
    this.visibleApps.clear();
    this.gridAdapter.notifyDataSetChanged();
    // Subscriptions are active only while resumed, so events posted while paused are not delivered
    // to this fragment.
    EventBusHolder.getBus().register(this);
    // The white/black list is fetched only until one has arrived and been stored.
    if (this.listConfig == null)
      WhiteBlackListLoader.fetch(getActivity());
    AppListRepository.getInstance().loadAppList(false);
    updateFooterVisibility();
  }

  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    // Reloads only when the page becomes visible after onResume; calls made before the first
    // resume are ignored.
    if ((this.resumed) && (isVisibleToUser))
    {
      AppListRepository.getInstance().loadAppList(false);
      RemoteClient.getInstance();
      DeviceInfo device = RemoteClient.getDevice();
      // Help and progress views are hidden only when a device with an address is known and some
      // apps are already shown; otherwise they are shown.
      if ((device != null) && (device.address != null) && (this.visibleApps.size() > 0))
        setEmptyViewsVisible(true);
      else
        setEmptyViewsVisible(false);
    }
  }

  final void updateFooterVisibility()
  {
    // The show-all button appears only when more than eight apps are pinned or white-listed and
    // the user has not yet asked to see all. For example, 12 ranked apps without the flag show the
    // button.
    if ((countRankedApps() > 8) && (!PrefUtil.getBoolean(getActivity(), "SHOW_ALL_APP_LIST", false)))
      setViewVisible(this.footerRoot, false);
    else
      setViewVisible(this.footerRoot, true);
  }

  @Override
  public final String getPageName()
  {
    return "AppLauncherFragment";
  }

  public void onPause()
  {
    EventBusHolder.getBus().unregister(this);
    super.onPause();
    this.resumed = false;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // position indexes visibleApps directly, which matches the adapter because getItem and getView
    // read the same list.
    AppInfo appInfo = (AppInfo)this.visibleApps.get(position);
    String packageName = appInfo.packageName;
    f.a(getActivity(), "launch", packageName);
    PingRequest ping = new PingRequest();
    RemoteClient.getInstance();
    ping.request(ApiUrls.getOpenUrl(RemoteClient.getDevice(), packageName));
    // Opening an app clears its new-install mark, and the refresh redraws the grid without the red
    // dot.
    if (appInfo.newlyInstalled)
    {
      appInfo.newlyInstalled = false;
      refreshAppList();
    }
    // A new stat task starts only if none is running, so launches made while one runs are not
    // reported by it.
    if ((this.appTask == null) || (this.appTask.status != AsyncTask.Status.RUNNING))
    {
      this.appTask = new AppStatTask(getActivity(), "0", "2", new String[] { packageName });
      this.appTask.start();
    }
    updateLauncherState();
    // With this preference set, launching an app also switches the main activity to its first tab;
    // the cast fails if the host is another activity.
    if (PrefUtil.getBoolean(getActivity(), "startappandintent", false))
    {
      MainActivity2 mainActivity = (MainActivity2)getActivity();
      mainActivity.selectFirstTab();
    }
  }

  @Subscribe
  public final void onAppListArrived(AppListLoader.AppListResult result)
  {
    this.appList = result.apps;
    // A non-empty list shows the grid and hides the progress and help views; an empty one does the
    // reverse.
    if (this.appList.size() > 0)
    {
      setFooterVisible(false);
      setEmptyViewsVisible(true);
    }
    else
    {
      setFooterVisible(true);
      setEmptyViewsVisible(false);
    }
    refreshAppList();
  }

  @Subscribe
  public final void onWhiteAndBlackArrived(WhiteBlackListLoader.WhiteBlackList whiteBlackList)
  {
    this.listConfig = whiteBlackList;
    refreshAppList();
  }

  final void updateLauncherState()
  {
    if (this.resumed)
    {
      getActivity();
      getActivity().getSupportFragmentManager();
      ClickStats.init();
    }
  }

  final void ensurePriorityList()
  {
    // Built only once: later calls keep this instance, so edits made by AppActionListener stay in
    // memory between refreshes.
    if (this.priorityList == null)
    {
      String packages = "";
      // Without an attached activity the list starts empty, and that empty list is then cached
      // rather than reloaded later.
      if (getActivity() != null)
      {
        SharedPreferences sp = getActivity().getSharedPreferences("applauncherfragment", 0);
        packages = sp.getString("prioritylist", "");
      }
      this.priorityList = PriorityList.parse(packages);
    }
  }

  private int countRankedApps()
  {
    int cnt = 0;
    if (this.visibleApps.size() <= 0)
      return cnt;
    Iterator iterator = this.visibleApps.iterator();
    while (iterator.hasNext())
    {
      AppInfo app = (AppInfo)iterator.next();
      // Counts apps ranked below the 1048575 default, that is pinned or white-listed ones; after a
      // refresh visibleApps is sorted, so these are its first entries.
      if (app.sortRank < 1048575)
        cnt++;
    }
    return cnt;
  }

  // Pinned apps rank lowest, then white-listed apps, then all others.
  final void refreshAppList()
  {
    // An empty or null appList leaves visibleApps and the grid as they were.
    if ((this.appList != null) && (this.appList.size() > 0))
    {
      ensurePriorityList();
      this.visibleApps.clear();
      this.visibleApps.addAll(this.appList);
      // Resetting every rank first drops ranks left over from an earlier pass, such as an app that
      // was just unpinned.
      for (AppInfo ai : this.visibleApps)
        ai.sortRank = 1048575;
      if (this.listConfig != null)
      {
        int cnt = this.listConfig.white.size();
        ArrayList list = new ArrayList(cnt);
        int i = 0;
        // Each white-list entry keeps its original position as its index, so sorting by name for
        // the binary search does not lose its order.
        for (Iterator whiteIterator = this.listConfig.white.iterator(); whiteIterator.hasNext(); ++i)
        {
          String p = (String)whiteIterator.next();
          AppLauncherFragment.NameIndex ni = new AppLauncherFragment.NameIndex();
          ni.name = p;
          ni.index = i;
          list.add(ni);
        }
        AppLauncherFragment.NameComparator nameComparator = new AppLauncherFragment.NameComparator();
        // Sorted case-insensitively with the same comparator that binarySearch uses, which
        // binarySearch requires.
        Collections.sort(list, nameComparator);
        for (AppInfo ai : this.visibleApps)
        {
          AppLauncherFragment.NameIndex key = new AppLauncherFragment.NameIndex(ai.packageName);
          int index = Collections.binarySearch(list, key, nameComparator);
          if (index >= 0)
          {
            AppLauncherFragment.NameIndex ni = (AppLauncherFragment.NameIndex)list.get(index);
            // White-listed apps rank from 61166 upward in list order, so the third entry gets
            // 61168, between the pinned ranks and the 1048575 default. With duplicate names the
            // search may return any of them.
            ai.sortRank = (61166 + ni.index);
          }
        }
      }
      // Pinning is applied last and overrides white-list ranks. The i-th pinned package gets rank
      // i, matched case-insensitively, and a package listed twice keeps its later index.
      for (int i = 0; i < this.priorityList.size(); ++i)
      {
        String p = (String)this.priorityList.get(i);
        for (AppInfo ai : this.visibleApps)
          if (p.equalsIgnoreCase(ai.packageName))
            ai.sortRank = (0 + i);
      }
      // Collections.sort is stable, so apps with equal rank keep their order from appList. Ranks
      // stay between 0 and 268435454, so the subtraction in RankComparator cannot overflow.
      Collections.sort(this.visibleApps, new AppLauncherFragment.RankComparator());
      this.gridAdapter.notifyDataSetChanged();
      setViewVisible(this.gridView, false);
      updateFooterVisibility();
    }
  }

  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    AppInfo appInfo = (AppInfo)this.visibleApps.get(position);
    String packageName = appInfo.packageName;
    String label = appInfo.label;
    AppOptionsDialog dlg;
    // The dialog mode depends on the package and the rank. Below 52428 (pinned, since pin ranks
    // start at 0) gives 2, or 10 for this package; below 268435455 gives 4 or 12; anything higher
    // gives 6 or 14.
    if (packageName.equals("com.torvizo.wkhelper"))
      if (appInfo.sortRank < 52428)
        dlg = AppOptionsDialog.newInstance(label, 10);
      else if (appInfo.sortRank < 268435455)
        dlg = AppOptionsDialog.newInstance(label, 12);
      else
        dlg = AppOptionsDialog.newInstance(label, 14);
    else if (appInfo.sortRank < 52428)
      dlg = AppOptionsDialog.newInstance(label, 2);
    else if (appInfo.sortRank < 268435455)
      dlg = AppOptionsDialog.newInstance(label, 4);
    else
      dlg = AppOptionsDialog.newInstance(label, 6);
    // The listener captures the package name and label, so the dialog's choices act on this app
    // even if the grid re-sorts.
    dlg.listener = new AppActionListener(this, packageName, label);
    dlg.show(getActivity().getSupportFragmentManager(), "first_dialog");
    return true;
  }

  public static final class PriorityList extends LinkedList<String>
  {
    /**
     * Splits on commas and drops empty pieces, so "a,,b" gives [a, b]; null or empty input gives
     * an empty list.
     */
    public static PriorityList parse(String str)
    {
      PriorityList pl = new PriorityList();
      if (!TextUtils.isEmpty(str))
      {
        String[] parts = str.split(",");
        int count = parts.length; for (int index = 0; index < count; ++index)
        {
          String p = parts[index];
          if (!TextUtils.isEmpty(p))
            pl.add(p);
        }
      }
      return pl;
    }

    /**
     * Inverse of parse: [a, b] becomes "a,b" with the trailing comma removed, and an empty list
     * gives an empty string.
     */
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      Iterator iterator = iterator();
      while (iterator.hasNext())
      {
        String s = (String)iterator.next();
        sb.append(s).append(",");
      }
      if (sb.length() > 0)
        sb.setLength(sb.length() - 1);
      return sb.toString();
    }
  }

  /**
   * Pairs a white-list package name with its position in the original list.
   */
  public static final class NameIndex
  {
    public String name = "";
    public int index = 0;

    public NameIndex()
    {
    }

    public NameIndex(String name)
    {
      this.name = name;
    }
  }

  public static final class NameComparator
    implements Comparator
  {
    public int compare(Object a1, Object a2)
    {
      AppLauncherFragment.NameIndex ni1 = (AppLauncherFragment.NameIndex)a1;
      AppLauncherFragment.NameIndex ni2 = (AppLauncherFragment.NameIndex)a2;
      return ni1.name.compareToIgnoreCase(ni2.name);
    }
  }

  public static final class AppInfo
  {
    public String activityName;
    public String packageName;
    public boolean visible;
    public String label;
    public String versionName;
    public long installTime;
    public boolean newlyInstalled;
    /**
     * Initial rank before any refresh; refreshAppList overwrites it for every app it handles.
     */
    public int sortRank = 268435454;
  }

  public static final class RankComparator
    implements Comparator
  {
    public int compare(Object a1, Object a2)
    {
      AppLauncherFragment.AppInfo ai1 = (AppLauncherFragment.AppInfo)a1;
      AppLauncherFragment.AppInfo ai2 = (AppLauncherFragment.AppInfo)a2;
      return ai1.sortRank - ai2.sortRank;
    }
  }

  private static final class ViewHolder
  {
    ImageView iconView;
    ImageView upArrow;
    TextView labelView;
    View bottomLine;
    ImageView redDot;
    RelativeLayout rootLayout;
    boolean recycled;
  }

  private final class AppGridAdapter extends BaseAdapter
  {
    private LayoutInflater inflater;
    private final int columnCount = 4;
    private int itemCount;

    public AppGridAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
      // Counts only the ranked apps while the grid is collapsed, so 12 ranked out of 30 gives 12.
      // Once SHOW_ALL_APP_LIST is set, or when eight or fewer are ranked, all 30 are counted.
      int rankedCount = AppLauncherFragment.this.countRankedApps();
      if ((rankedCount > 8) && (!PrefUtil.getBoolean(AppLauncherFragment.this.getActivity(), "SHOW_ALL_APP_LIST", false)))
        this.itemCount = rankedCount;
      else
        this.itemCount = AppLauncherFragment.this.visibleApps.size();
      return this.itemCount;
    }

    public Object getItem(int i)
    {
      if ((AppLauncherFragment.this.visibleApps.size() > i) && (i >= 0))
        return AppLauncherFragment.this.visibleApps.get(i);
      return null;
    }

    public long getItemId(int i)
    {
      return i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
      // A reused view without a holder tag is inflated afresh, so every view past this point
      // carries a ViewHolder.
      if ((convertView == null) || (convertView.getTag() == null))
      {
        convertView = this.inflater.inflate(R.layout.item_app, viewGroup, false);
        AppLauncherFragment.ViewHolder holder = new AppLauncherFragment.ViewHolder();
        holder.iconView = ((ImageView)convertView.findViewById(R.id.icon));
        holder.labelView = ((TextView)convertView.findViewById(R.id.label));
        holder.upArrow = ((ImageView)convertView.findViewById(R.id.up));
        holder.bottomLine = convertView.findViewById(R.id.bottom_line);
        holder.redDot = ((ImageView)convertView.findViewById(R.id.red));
        holder.rootLayout = ((RelativeLayout)convertView.findViewById(R.id.item_app_list_root));
        convertView.setTag(holder);
      }
      AppLauncherFragment.ViewHolder holder = (AppLauncherFragment.ViewHolder)convertView.getTag();
      int count = getCount();
      // Size of the last row. A count of 10 gives mod 2, so items 8 and 9 lose the divider; a
      // count of 8 gives 0, which is raised to 4 so the whole final row loses it.
      int mod = count % 4;
      if (mod == 0)
        mod = 4;
      // Items in the last row have no bottom divider.
      if (count - i <= mod)
        holder.bottomLine.setVisibility(View.INVISIBLE);
      else
        holder.bottomLine.setVisibility(View.VISIBLE);
      RemoteClient.getInstance();
      String iconUrl = ApiUrls.getIconUrl(RemoteClient.getDevice(), ((AppLauncherFragment.AppInfo)AppLauncherFragment.this.visibleApps.get(i)).packageName);
      // The up arrow marks pinned apps, whose ranks are below 52428.
      if (((AppLauncherFragment.AppInfo)AppLauncherFragment.this.visibleApps.get(i)).sortRank < 52428)
        holder.upArrow.setVisibility(View.VISIBLE);
      else
        holder.upArrow.setVisibility(View.GONE);
      if (((AppLauncherFragment.AppInfo)AppLauncherFragment.this.visibleApps.get(i)).newlyInstalled)
        holder.redDot.setVisibility(View.VISIBLE);
      else
        holder.redDot.setVisibility(View.GONE);
      String pkgName = ((AppLauncherFragment.AppInfo)AppLauncherFragment.this.visibleApps.get(i)).packageName;
      boolean isVendorSettings = false;
      String[] packages = AppLauncherFragment.this.vendorSettingsPackages;
      int length = packages.length; for (int index = 0; index < length; ++index)
      {
        String p = packages[index];
        // Entries are trimmed and lower-cased before an exact match, but pkgName is compared as it
        // is.
        if (p.trim().toLowerCase().equals(pkgName))
        {
          isVendorSettings = true;
          break;
        }
      }
      if (isVendorSettings)
        iconUrl = "http://img.remotehub.example/pkg/icon/" + pkgName + ".png";
      if (isSpecialIconPackage(pkgName))
        iconUrl = "http://img.remotehub.example/pkg/icon/com.mele.mele.png";
      ImageLoader.getInstance().displayImage(iconUrl, holder.iconView);
      holder.labelView.setText(((AppLauncherFragment.AppInfo)AppLauncherFragment.this.visibleApps.get(i)).label);
      holder.recycled = false;
      return convertView;
    }

    private boolean isSpecialIconPackage(String pkgName)
    {
      String[] packages = AppLauncherFragment.this.specialIconPackages;
      int length = packages.length; for (int index = 0; index < length; ++index)
      {
        String p = packages[index];
        // Exact match after trimming each entry, with no case folding, unlike the vendor list.
        if (p.trim().equals(pkgName))
          return true;
      }
      return false;
    }
  }
}

/*
 * Shows the video section as tabs, with a PagerSlidingTabStrip over a ViewPager whose pages are
 * VideoListFragment instances built by the inner VideoPagerAdapter. onResume registers on the
 * event bus and either reposts a refresh for a menu that is already loaded or asks DianboApi to
 * load it. videoMainRefresh then rebuilds the adapter from VideoMenuManager's titles, reselects
 * the page saved in onPause and hides the loading view. PlayerState events show a control bar
 * naming the title being played, and tapping it requests that title's details through
 * VideoDetailFetcher.
 */
package com.torvizo.wkremote.client.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.control.PlayerState;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.video.control.VideoDetailFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoMainFragment extends TrackedFragment implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private VideoPagerAdapter adapter;
    private LinearLayout loadingLayout;
    private RelativeLayout mainLayout;
    private boolean restoredState = false;
    /**
     * True while the current view has no adapter yet; set in onCreateView and cleared after the
     * first rebuild.
     */
    private boolean needsReload;
    /**
     * Page index taken in onPause and reapplied after each refresh.
     */
    private int currentPage = 0;

    /**
     * Tab titles read by the adapter and by VideoPageChangeListener; a rebuild replaces this list
     * with the menu manager's list.
     */
    public List<String> pageTitles = new ArrayList<String>();
    public Map<String, Integer> pageIndexes = new HashMap<String, Integer>();
    private View controlLayout;
    private TextView controlText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_video_main, container, false);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading_progressbar);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rl_video_main);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.video_pager_tab);
        viewPager = (ViewPager) view.findViewById(R.id.video_pager);
        // Page changes are observed through the tab strip, which passes on the pager's callbacks.
        tabStrip.setOnPageChangeListener(new VideoPageChangeListener(this));
        if (savedInstanceState != null && savedInstanceState.containsKey("isSaveState")) {
            restoredState = savedInstanceState.getBoolean("isSaveState");
        }
        controlLayout = view.findViewById(R.id.video_control_layout1);
        controlText = (TextView) controlLayout.findViewById(R.id.control_video_context);
        controlLayout.setVisibility(View.GONE);
        // The loading view stays up until the first refresh event arrives.
        setLoadingVisible(true);
        // A new view hierarchy needs a new adapter even when the menu itself is reused.
        needsReload = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingLayout = null;
        mainLayout = null;
        tabStrip = null;
        viewPager = null;
        controlLayout = null;
        controlText = null;
        // With adapter null, selectPage does nothing until videoMainRefresh builds a new one.
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, refresh and heartbeat events are not delivered; the page shown now is kept
        // for the next refresh.
        EventBusHolder.getBus().unregister(this);
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the menu request lets the RefreshEvent posted below, or posted later
        // by the load callback, reach videoMainRefresh.
        EventBusHolder.getBus().register(this);
        VideoControlManager.getInstance().resume();
        VideoMenuManager menuManager = VideoMenuManager.getInstance();
        FragmentActivity activity = getActivity();
        // reuse the already loaded menu, otherwise request it again
        if (!TextUtils.isEmpty("vego") && "vego".equals(menuManager.name)
                && menuManager.menus != null && !menuManager.menus.isEmpty()) {
            // reused set to true lets videoMainRefresh keep the existing adapter unless this view
            // still needs one.
            EventBusHolder.getBus().post(new VideoMenuManager.RefreshEvent(true));
        } else {
            menuManager.name = "vego";
            // A single callback instance is created on first use and reused for later loads.
            if (menuManager.callback == null) {
                menuManager.callback = menuManager.new MenuLoadCallback();
            }
            DianboApi.getInstance(activity).loadMain("vego", menuManager.callback);
        }
    }

    @com.squareup.otto.Subscribe
    public void videoMainRefresh(VideoMenuManager.RefreshEvent event) {
        // Rebuild only on a fresh view or a newly loaded menu; a reused menu keeps the existing
        // pages and their fragments.
        if (needsReload || (event != null && !event.reused)) {
            // The fragment shares the manager's lists by reference rather than copying them.
            pageTitles = VideoMenuManager.getInstance().titles;
            pageIndexes = VideoMenuManager.getInstance().pageIndexes;
            adapter = new VideoPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
            needsReload = false;
        }
        // Runs for every event, so a reused menu still restores the page saved in onPause.
        selectPage(currentPage);
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingLayout != null && mainLayout != null) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void selectPage(int page) {
        // Out-of-range pages are ignored: a saved page 5 with only three tabs leaves the current
        // page in place.
        if (viewPager != null && adapter != null && adapter.getCount() > page) {
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public final String getPageName() {
        return "VideoFragment";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSaveState", true);
    }

    /**
     * Creates pages by position and reads its titles from the enclosing fragment's pageTitles, so
     * the count follows whichever list the last rebuild assigned.
     */
    public final class VideoPagerAdapter extends StatefulFragmentPagerAdapter implements PagerSlidingTabStrip.c {

        public VideoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem2(int position) {
            return VideoListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageTitles != null ? pageTitles.size() : 0;
        }

        @Override
        public Object a(int i) {
            // Returns the tab title at index i, or null when i is past the end of the list.
            return pageTitles != null && pageTitles.size() > i ? pageTitles.get(i) : null;
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings("unused")
    public void onMoreTvHeartbeat(PlayerState heartbeat) {
        // The bar changes only when the status is 1 and the VIDEO_CONTROL_USABLE config, which
        // defaults to 1, equals 1; any other heartbeat leaves it as it is.
        if (heartbeat.status == 1 &&
                com.torvizo.wkremote.client.Util.ClickStats.getConfigInt(getActivity(), "VIDEO_CONTROL_USABLE", 1) == 1) {
            // The listener is removed first, so a heartbeat without a title ends with the bar
            // hidden and not clickable.
            controlLayout.setOnClickListener(null);
            if (heartbeat.status == 1 && heartbeat != null && !TextUtils.isEmpty(heartbeat.title)) {
                String str = getString(R.string.control_video_current_player) + heartbeat.title;
                controlText.setText(Html.fromHtml(str));
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.setOnClickListener(this);
                // The heartbeat is passed to onClick as the view tag.
                controlLayout.setTag(heartbeat);
            } else {
                controlLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                controlLayout.setOnClickListener(null);
            }
        } 
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.video_control_layout1:
                try {
                    PlayerState beat = (PlayerState) v.getTag();
                    // A tag without a sid does nothing.
                    if (beat != null && !TextUtils.isEmpty(beat.sid)) {
                        VideoDetailFetcher fetcher = VideoDetailFetcher.getInstance();
                        FragmentActivity activity = getActivity();
                        // only one detail request at a time
                        if (!fetcher.isLoading) {
                            fetcher.isLoading = true;
                            // The activity is held only weakly, so the pending request does not
                            // keep it alive.
                            fetcher.contextRef = new WeakReference<>(activity);
                            // Example: sid 123 and content type tv give
                            // page=detail&sid=123&contentType=tv.
                            String params = String.format("page=detail&sid=%s&contentType=%s", beat.sid, beat.contentType);
                            DianboApi.getInstance(activity).loadDetail(params, "", "", "dsm", "mingpai", fetcher.detailCallback);
                        }
                        f.a(getActivity(), "control_panel_in_video_control");
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}

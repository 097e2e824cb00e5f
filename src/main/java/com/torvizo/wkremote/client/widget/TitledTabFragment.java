/*
 * Base for fragments that show a ViewPager of child fragments under a row of tab titles in a
 * TitleIndicator. onCreateView asks the subclass for the starting index through getInitialIndex,
 * passing it the empty tab list, then shares that one list with TabPagerAdapter and the indicator
 * and builds one tab view per entry. Pager callbacks feed the indicator: scroll offsets set its
 * scrollOffset and selection moves its current tab. onDestroyView drops the views and empties the
 * list, so the next onCreateView rebuilds everything from getInitialIndex.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TitledTabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;
    protected TitleIndicator indicator;
    /**
     * Index of the current page, set from getInitialIndex and then by onPageSelected.
     */
    private int selectedIndex = 0;
    /**
     * Copy of selectedIndex taken after the view is built and whenever scrolling comes to rest; -1
     * before the first view.
     */
    private int lastSelectedIndex = -1;
    /**
     * The single tab list read by both the adapter and the indicator.
     */
    private List<TitleIndicator.ScrolledTabInfo> tabInfos = new ArrayList<TitleIndicator.ScrolledTabInfo>();
    protected TabPagerAdapter adapter = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.titled_fragment_tab, container, false);
        if (view != null) {
            pager = (ViewPager) view.findViewById(R.id.pager);
            indicator = (TitleIndicator) view.findViewById(R.id.pagerindicator);
        }

        // Only an empty list goes through getInitialIndex; a non-empty list keeps the current
        // selectedIndex.
        if (tabInfos.size() == 0) {
            selectedIndex = getInitialIndex(tabInfos);
        }
        if (pager != null) {
            // Page fragments are managed by this fragment's child fragment manager.
            adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), tabInfos);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
        }
        if (this.indicator != null) {
            // Local copies of the selection, list and pager used while the tabs are built.
            final int initialIndex = this.selectedIndex;
            final List<TitleIndicator.ScrolledTabInfo> infos = tabInfos;
            final ViewPager pager = this.pager;
            this.indicator.removeAllViews();
            this.indicator.viewPager = pager;
            this.indicator.tabInfos = infos;
            this.indicator.visibleTabCount = infos.size();
            // pendingTab counts tabs as they are added and supplies each view id.
            this.indicator.pendingTab = 0;
            for (int i = 0; i < this.indicator.visibleTabCount; ++i) {
                String title = "title " + i;
                int iconId = 0;
                boolean isShow = false;
                // visibleTabCount equals the list size, so these checks hold here; the placeholder
                // "title i" stays only for an index past the list.
                if (this.indicator.tabInfos != null && this.indicator.tabInfos.size() > i)
                    title = this.indicator.tabInfos.get(i).title;
                if (this.indicator.tabInfos != null && this.indicator.tabInfos.size() > i)
                    iconId = this.indicator.tabInfos.get(i).scrollX;
                if (this.indicator.tabInfos != null && this.indicator.tabInfos.size() > i)
                    isShow = this.indicator.tabInfos.get(i).selected;
                View tabView = null;
                // The first two tabs use title_flow_indicator and any later tabs
                // title_flow_indicator_v2.
                if (i < 2) {
                    // Inflated against the indicator without attaching, so the view gets layout
                    // params from the indicator, which the cast below expects to be LinearLayout
                    // params.
                    tabView = this.indicator.inflater.inflate(R.layout.title_flow_indicator, this.indicator, false);
                } else {
                    tabView = this.indicator.inflater.inflate(R.layout.title_flow_indicator_v2, this.indicator, false);
                }
                TextView tvTitle = (TextView)tabView.findViewById(R.id.tab_title);
                ImageView ivTips = (ImageView)tabView.findViewById(R.id.tab_title_tips);

                // Colours and size apply only when the indicator has them: a null colour list or a
                // size of 0 keeps the layout's values, and the size is in pixels.
                if (this.indicator.textColors != null)
                    tvTitle.setTextColor(this.indicator.textColors);
                if (this.indicator.normalTextSize > 0f)
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.indicator.normalTextSize);
                tvTitle.setText(title);
                if (iconId > 0)
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
                if (isShow) {
                    ivTips.setVisibility(View.VISIBLE);
                } else {
                    ivTips.setVisibility(View.GONE);
                }
                // Ids run upward from 0x00FFFF00, so tab i gets 0x00FFFF00 + i, and pendingTab
                // ends equal to the tab count.
                tabView.setId(0x00FFFF00 + this.indicator.pendingTab++);
                // The indicator receives every tab click.
                tabView.setOnClickListener(this.indicator);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                this.indicator.addView(tabView);
            }
            // Applied after all tabs exist, so the initial index refers to a built view.
            this.indicator.setCurrentTab(initialIndex);
            this.indicator.invalidate();
        }
        // Done last, so lastSelectedIndex matches the starting page.
        lastSelectedIndex = selectedIndex;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the views and emptying the list makes the next onCreateView rebuild the tabs
        // through getInitialIndex.
        super.onDestroyView();
        pager = null;
        indicator = null;
        adapter = null;
        tabInfos.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TitleIndicator tabIndicator = this.indicator;
        // Absolute scroll of the pager: the offset within the page plus one page width and margin
        // per earlier page; width 1080, margin 0, position 1 and offset 300 give 1380.
        tabIndicator.scrollOffset = positionOffsetPixels + (position * (pager.getWidth() + pager.getPageMargin()));
        tabIndicator.invalidate();
    }

    public void onPageSelected(int newPosition) {
        // Moves the indicator's selection to the new page, then records it.
        this.indicator.selectTab(newPosition);
        this.selectedIndex = newPosition;
    }

    public void onPageScrollStateChanged(int state) {
        // lastSelectedIndex catches up only once scrolling stops.
        if (state == ViewPager.SCROLL_STATE_IDLE) this.lastSelectedIndex = this.selectedIndex;
    }

    /**
     * Pages come from the shared tab list: each position's fragment is the one stored in its
     * ScrolledTabInfo.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        List<TitleIndicator.ScrolledTabInfo> tabInfos = null;
        Context context = null;

        public TabPagerAdapter(Context context, FragmentManager fm, List<TitleIndicator.ScrolledTabInfo> list) {
            super(fm);
            this.tabInfos = list;
            this.context = context;

        }

        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            // A position past the list or a null entry gives null.
            if ((this.tabInfos != null) && (position < this.tabInfos.size())) {
                TitleIndicator.ScrolledTabInfo tabinfo = this.tabInfos.get(position);
                if (tabinfo != null) {
                    f = tabinfo.fragment;
                }
            }
            return f;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes the pager treat all pages as changed
            // and re-instantiate them on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public final int getCount() {
            // A null or empty list gives 0 pages.
            return ((this.tabInfos != null) && (this.tabInfos.size() > 0)) ? this.tabInfos.size() : 0;
        }
    }

    /**
     * Called with the still-empty tab list; the entries it adds become the pages and tabs, and its
     * return value becomes the initial selection.
     */
    public abstract int getInitialIndex(List<TitleIndicator.ScrolledTabInfo> infos);
}

/*
 * Hosts two tabs, channel history and all categories, in a ViewPager with a sliding tab strip. On
 * each resume it registers on the event bus and requests the channel list; ChannelListCallback
 * parses the result and posts it back on that bus. The registration is dropped on pause. The inner
 * pager adapter maps each position to a title resource in tabTitles and to a new HistoryFragment
 * or ClassifyFragment.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.torvizo.http.ApiCallback;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.LiveShowApi;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.StatefulFragmentPagerAdapter;

public final class HDLiveFragment
  extends BaseFragment
{
  /**
   * Created once per fragment and reused for the request made on every resume.
   */
  private ApiCallback dataCallback = new ChannelListCallback(this);
  public boolean isFocusLatest = false;
  private PagerSlidingTabStrip pager_tab;
  /**
   * Order matches getItem2: index 0 is history and index 1 is the full category list, and getCount
   * is this array's length.
   */
  public int[] tabTitles = { R.string.lv_channel_history_title, R.string.lv_channel_all_classify };
  private ViewPager viewPager;
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle)
  {
    View view = paramLayoutInflater.inflate(R.layout.dblive_main_activity, paramViewGroup, false);
    this.pager_tab = ((PagerSlidingTabStrip)view.findViewById(R.id.dblive_pager_tab));
    this.viewPager = ((ViewPager)view.findViewById(R.id.dblive_pager));
    // The child fragment manager keeps the tab fragments nested under this fragment's lifecycle.
    HDLivePagerAdapter pagerAdapter = new HDLivePagerAdapter(getChildFragmentManager());
    this.viewPager.setAdapter(pagerAdapter);
    this.pager_tab.setViewPager(this.viewPager);
    return view;
  }
  
  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    // The views are released because the fragment instance can outlive its view hierarchy;
    // setUserVisibleHint checks viewPager for null for this reason.
    this.viewPager = null;
    this.pager_tab = null;
  }
  
  @Override
  public final void onPause()
  {
    super.onPause();
    EventBusHolder.getBus().unregister(this);
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    EventBusHolder.getBus().register(this);
    LiveShowApi.getInstance(getActivity());
    // Runs on every resume, so returning to this screen reloads the channel list.
    LiveShowApi.loadLiveShows(this.dataCallback);
  }
  
  @Override
  public final void setUserVisibleHint(boolean paramBoolean)
  {
    super.setUserVisibleHint(paramBoolean);
    // The pager can make a page visible before it is attached; its activity comes later.
    if (paramBoolean && getActivity() != null)
    {
      // The tab to show comes from the hosting activity's intent extra; the default of -1 leaves
      // the current tab unchanged.
      int i = getActivity().getIntent().getIntExtra("CURRENT_TAB_INDEX", -1);
      if (i >= 0)
      {
        if (this.viewPager != null) {
          this.viewPager.setCurrentItem(i);
        }
        (new Object[1])[0] = "Index == " + i;
      }
    }
  }
  
  public final class HDLivePagerAdapter
    extends StatefulFragmentPagerAdapter
    implements PagerSlidingTabStrip.c
  {
    public HDLivePagerAdapter(FragmentManager paramFragmentManager)
    {
      super(paramFragmentManager);
    }
    
    @Override
    public final Object a(int paramInt)
    {
      return HDLiveFragment.this.getString(HDLiveFragment.this.tabTitles[paramInt]);
    }
    
    @Override
    public final int getCount()
    {
      return HDLiveFragment.this.tabTitles.length;
    }
    
    @Override
    public final Fragment getItem2(int paramInt)
    {
      switch (paramInt)
      {
      case 0: 
        return HistoryFragment.newInstance();
      case 1: 
        return ClassifyFragment.newInstance("");
      default: 
        // Positions past the two tabs get a blank Fragment; since getCount follows tabTitles, this
        // happens only if the array and this switch disagree.
        return new Fragment();
      }
    }
  }
}

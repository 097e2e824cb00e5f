/*
 * Hosts two app-store tabs, hot apps and my apps, inside a TitledTabFragment and passes the
 * fragment name to f.a and f.b as it becomes visible or hidden. The userVisible flag keeps the
 * last visibility hint so onPause can match the f.a call made in setUserVisibleHint. onResume and
 * onPause each make one unconditional call, then a second one when the fragment is visible.
 */
package com.torvizo.wkremote.client.appstore;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.TitledTabFragment;
import com.torvizo.wkremote.client.widget.TitleIndicator;

import java.util.List;

public final class AppStoreTabFragment extends TitledTabFragment
{
  boolean userVisible = false;

  @Override
  public final int getInitialIndex(List<TitleIndicator.ScrolledTabInfo> brandInfo)
  {
    // Tabs are added in order, so the hot tab sits at index 0 and returning 0 opens it first.
    brandInfo.add(new TitleIndicator.ScrolledTabInfo(0, getActivity().getString(R.string.appstore_tabtitle_hot), AppStoreHotFragment.newInstance()));
    brandInfo.add(new TitleIndicator.ScrolledTabInfo(3, getActivity().getString(R.string.appstore_tabtitle_my), AppStoreMyAppFragment.newInstance()));
    return 0;
  }

  @Override
  public final void onPageSelected(int position)
  {
    super.onPageSelected(position);
    // The selected page index is passed as a string along with the event name.
    f.a(getActivity(), "PAGE_COUNTER_APP_STORE", String.valueOf(position));
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    f.a("AppStoreTabFragment");
    if (getUserVisibleHint())
      f.a("AppStoreTabFragment");
  }

  @Override
  public final void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser)
    {
      f.a("AppStoreTabFragment");
      this.userVisible = true;
    }
    else
    {
      f.b("AppStoreTabFragment");
      this.userVisible = false;
    }
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    f.b("AppStoreTabFragment");
    if (this.userVisible)
      f.b("AppStoreTabFragment");
  }

  public static AppStoreTabFragment newInstance()
  {
    return new AppStoreTabFragment();
  }
}

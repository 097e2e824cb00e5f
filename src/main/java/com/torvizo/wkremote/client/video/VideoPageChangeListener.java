/*
 * Passes each page selection of the video pager to f.a, together with the selected tab's title
 * from VideoMainFragment.pageTitles; the scroll callbacks do nothing.
 */
package com.torvizo.wkremote.client.video;

import android.support.v4.view.ViewPager;

import com.umeng.a.f;

final class VideoPageChangeListener implements ViewPager.OnPageChangeListener {
    final VideoMainFragment videoFragment;

    VideoPageChangeListener(VideoMainFragment fragment) {
        videoFragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Positions without a title are skipped, for example position 4 when there are three
        // titles.
        if (videoFragment.pageTitles != null && videoFragment.pageTitles.size() > position) {
            // 统计页面选择项目
            f.a(videoFragment.getActivity(), "PAGE_DEMAND_SELECTED",
                    videoFragment.pageTitles.get(position));
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}

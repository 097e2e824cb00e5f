/*
 * Handles a tap on a group header whose jump type is "tab" by switching the parent
 * VideoMainFragment to the page that its pageIndexes map assigns to the header's target.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;

final class TitleTabClickListener implements View.OnClickListener {
    final VideoListFragment.VideoListAdapter adapter;

    TitleTabClickListener(VideoListFragment.VideoListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        VideoMenuManager.VideoMenuItem item = (VideoMenuManager.VideoMenuItem) v.getTag();
        VideoMainFragment parent = (VideoMainFragment) adapter.fragment.getParentFragment();
        if (parent != null) {
            // A null map or a target missing from it falls back to page 1. A stored value goes
            // through toString and parseInt, so it must print as a plain integer.
            int position = parent.pageIndexes != null && parent.pageIndexes.containsKey(item.target) ? Integer.parseInt(parent.pageIndexes.get(item.target).toString()) : 1;
            parent.selectPage(position);
        }
        com.umeng.a.f.a(adapter.fragment.getActivity(), "title_bar_click", adapter.fragment.category);
    }
}

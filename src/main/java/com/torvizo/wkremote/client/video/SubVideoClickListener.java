/*
 * Handles a tap on a group header whose jump type is not "tab". It reads the VideoMenuItem stored
 * as the view's tag and opens SubvideoListActivity with that item's target and label plus the
 * fragment's channel.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.view.View;

final class SubVideoClickListener implements View.OnClickListener {
    final VideoListFragment.VideoListAdapter adapter;

    SubVideoClickListener(VideoListFragment.VideoListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // A tap that arrives after the fragment has detached is dropped, because the Intent needs
        // an attached activity as its context.
        if (adapter.fragment.getActivity() == null) {
            return;
        }
        VideoMenuManager.VideoMenuItem item = (VideoMenuManager.VideoMenuItem) v.getTag();
        Intent intent = new Intent(adapter.fragment.getActivity(), SubvideoListActivity.class);
        intent.putExtra("to", item.target);
        intent.putExtra("video_jumpto_titlename", item.label);
        intent.putExtra("video_jumpto_videochannel", adapter.fragment.channel);
        adapter.fragment.startActivity(intent);
        com.umeng.a.f.a(adapter.fragment.getActivity(), "title_bar_click", adapter.fragment.category);
    }
}

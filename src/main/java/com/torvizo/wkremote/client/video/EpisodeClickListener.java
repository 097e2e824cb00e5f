/*
 * Handles clicks on the two episode stub views of VideoDetailsTabAct. The clicked view's tag holds
 * a VideoInfo.Episode, which is passed to playEpisode before com.umeng.a.f.a is called with two
 * fixed labels.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;

import com.torvizo.wkremote.client.R;

final class EpisodeClickListener implements View.OnClickListener {
    final VideoDetailsTabAct activity;

    EpisodeClickListener(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_stub_show_index0 :
            case R.id.video_stub_show_index1 :
                // The cast relies on these views having been tagged with an Episode. Clicks on
                // views with other ids match no case and do nothing.
                VideoInfo.Episode episode = (VideoInfo.Episode) view.getTag();
                activity.playEpisode(episode);
                com.umeng.a.f.a(activity, "video_episodes_selected_detals", "video_details");
                break;
        }
    }
}

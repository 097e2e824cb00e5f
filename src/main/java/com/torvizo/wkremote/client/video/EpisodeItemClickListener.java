/*
 * Plays the episode at the tapped list position of VideoDetailsTabAct by looking it up in
 * videoInfo.episodes and passing it to playEpisode.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.widget.AdapterView;

final class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
    final VideoDetailsTabAct activity;

    EpisodeItemClickListener(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Returns when there are no episodes or the position is past the list.
        if (activity.videoInfo == null || activity.videoInfo.episodes == null ||
                activity.videoInfo.episodes.size() == 0 || activity.videoInfo.episodes.size() <= position){
            return;
        }
        VideoInfo.Episode tagEpisode;

        // The position is used directly as an index into videoInfo.episodes, so the list on screen
        // must keep the same order. With 3 episodes, position 2 plays the third one and position 3
        // is rejected by the check above.
        tagEpisode = activity.videoInfo.episodes.get(position);
        activity.playEpisode(tagEpisode);
        com.umeng.a.f.a(activity, "video_episodes_selected_detals", "video_details");
    }
}

/*
 * Reacts to the result codes of a play request made from VideoDetailsTabAct. With code 300 it
 * dismisses the loading dialog and calls ClickStats.init, but only while the activity is resumed.
 * With code 200 (play success) it opens VideoPlayerControlActivity, passing the episode list and
 * the programme's fields as intent extras. Other codes are ignored.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.video.control.PlayerChangeNotifier;

import java.util.ArrayList;

final class PlayControlCallbackImpl implements PlayerChangeNotifier.VolumeChangeListener {
    final VideoDetailsTabAct activity;

    PlayControlCallbackImpl(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onResult(int result) {
        if (result == 300) {
            // The resumed flag is checked both before and after the dialog is dismissed, as in
            // ConnectStateCallbackImpl.
            if (!activity.resumed) {
                return;
            }
            activity.dismissLoadingDialog();
            if (!activity.resumed) {
                return;
            }
            activity.getSupportFragmentManager();
            ClickStats.init();
        } else if (result == 200) {
            // The three lists are filled in one pass, so index i of ssids, titles and episodes
            // always describes the same episode. When there are no episodes, all three are sent
            // empty.
            final ArrayList<String> ssids = new ArrayList<>();
            final ArrayList<String> titles = new ArrayList<>();
            final ArrayList<String> episodes = new ArrayList<>();
            if (activity.videoInfo != null && activity.videoInfo.episodes != null) {
                for (int i = 0; i < activity.videoInfo.episodes.size(); i++) {
                    VideoInfo.Episode entity = activity.videoInfo.episodes.get(i);
                    ssids.add(entity.sid);
                    titles.add(entity.episodeTitle);
                    episodes.add(entity.episode);
                }
            }
            Intent intent = new Intent(activity, VideoPlayerControlActivity.class);
            intent.putStringArrayListExtra("INTENT_KEY_SSIDS", ssids);
            intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
            intent.putStringArrayListExtra("INTENT_KEY_EPISODE", episodes);
            // The programme-level fields are sent under their own keys, separate from the
            // per-episode lists.
            intent.putExtra("INTENT_KEY_MORETV_SID", activity.videoInfo.moretvSid);
            intent.putExtra("INTENT_KEY_CONTENT_TYPE", activity.videoInfo.contentType);
            intent.putExtra("INTENT_KEY_VIDEO_IMAGE_URL", activity.videoInfo.pic);
            intent.putExtra("INTENT_KEY_VID", activity.videoInfo.vid);
            activity.startActivity(intent);
        }
    }
}

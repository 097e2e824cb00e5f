/*
 * Handles the pushPlay reply for ControlLauncher. A device refusal (201) or a failed request (400)
 * falls back to launchVideo. Any other code records viewing history and is passed on through
 * complete.
 */
package com.torvizo.wkremote.client.video.control;

import android.app.Activity;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.video.VideoHistoryUtil;

final class LaunchListener implements PlayerChangeNotifier.VolumeChangeListener {
    final ControlLauncher launcher;

    LaunchListener(ControlLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onResult(int result) {
        // The fallback returns without calling complete, because launchVideo clears the state
        // itself after starting the video.
        if (result == 400 || result == 201) {
            launcher.launchVideo();
            return;
        }
        // context is cast to Activity here, so start must be given an Activity for this path to
        // work.
        if (launcher.context != null && launcher.detail != null) {
            //投送成功后，记录历史
            VideoHistoryUtil.saveHistory((Activity) launcher.context,
                    VideoHistoryModel.getVideoEpisodesHistoryAdapter(launcher.detail, launcher.episode));
        }
        launcher.complete(result);
    }
}

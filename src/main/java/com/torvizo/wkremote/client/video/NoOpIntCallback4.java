/*
 * Volume-change listener that keeps the control activity. onResult ignores whatever value it
 * receives, so registering it leaves views and play state as they were.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.video.control.PlayerChangeNotifier.VolumeChangeListener;

final class NoOpIntCallback4 implements VolumeChangeListener {
    final VideoPlayerControlActivity activity;

    NoOpIntCallback4(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onResult(int newValue) {
    }
}

/*
 * Volume-change listener holding a reference to the control activity. Its onResult body is empty,
 * so every value it is given is dropped without effect.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.video.control.PlayerChangeNotifier.VolumeChangeListener;

final class NoOpIntCallback3 implements VolumeChangeListener {
    final VideoPlayerControlActivity activity;

    NoOpIntCallback3(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onResult(int newValue) {
    }
}

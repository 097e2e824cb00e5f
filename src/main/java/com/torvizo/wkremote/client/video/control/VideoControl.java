/*
 * Only the contract: start is the one call that takes a Context, so any state the other calls need
 * lives in the implementing class.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;

/**
 * Playback-state polling for the TV's player: start and stop the polling, pause pushes the next
 * poll back (after a seek), resume posts the last known state again.
 */
public interface VideoControl {
    void start(Context context);

    void stop();

    void pause();

    void resume();
}

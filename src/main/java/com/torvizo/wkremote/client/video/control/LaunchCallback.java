/*
 * Turns the boolean outcome of VideoLauncher into ControlLauncher's integer codes. true completes
 * with 300 and false with 301, and either way complete ends the launch.
 */
package com.torvizo.wkremote.client.video.control;

import com.torvizo.wkremote.client.video.VideoLauncher;

final class LaunchCallback implements VideoLauncher.PlayCallback {
    final ControlLauncher launcher;

    LaunchCallback(ControlLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onResult(boolean ret) {
        if (ret) {
            launcher.complete(300);
        } else {
            launcher.complete(301);
        }
    }
}

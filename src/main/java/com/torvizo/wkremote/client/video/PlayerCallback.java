/*
 * Receives the outcome of starting playback from the details screen: while the activity is active,
 * it removes the loading indicator and, on success, calls ClickStats.init.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.Util.ClickStats;

final class PlayerCallback implements VideoLauncher.PlayCallback {
    final VideoDetailsClickListener holder;

    PlayerCallback(VideoDetailsClickListener videoDetailsClickListener) {
        this.holder = videoDetailsClickListener;
    }

    @Override
    public final void onResult(boolean success) {
        if (this.holder.activity.active) {
            this.holder.activity.dismissLoading();
            // A failed start only dismisses the loading indicator; nothing else runs.
            if (success && this.holder.activity.active) {
                this.holder.activity.getSupportFragmentManager();
                ClickStats.init();
            }
        }
    }
}

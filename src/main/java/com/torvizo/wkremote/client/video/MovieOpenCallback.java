/*
 * Receives the result of a VideoLauncher play request started from the detail row, refreshes the
 * activity's play state and, on success, calls ClickStats.init().
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.Util.ClickStats;

final class MovieOpenCallback implements VideoLauncher.PlayCallback {
    final VideoDetailClickListener listener;

    MovieOpenCallback(VideoDetailClickListener videoDetailClickListener) {
        listener = videoDetailClickListener;
    }

    @Override
    public final void onResult(boolean success) {
        if (listener.holder.activity.resumed) {
            VideoDetalisTucaoAct.updatePlayState(listener.holder.activity);
            // resumed is checked again after updatePlayState, before the success work runs.
            if (success && listener.holder.activity.resumed) {
                listener.holder.activity.getSupportFragmentManager();
                ClickStats.init();
            }
        }
    }
}

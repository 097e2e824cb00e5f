/*
 * Moves the activity's episode list selection to three rows before its selected episode when run.
 */
package com.torvizo.wkremote.client.video;

final class ScrollToPositionTask implements Runnable {
    final VideoDetailsTabAct activity;

    ScrollToPositionTask(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void run() {
        activity.tvListView.setSelection(activity.selectedEpisode - 3);
    }
}

/*
 * Reads the boolean message_center_redpoint from the "preference" file, with false when it is
 * absent, and passes its negation to the drawer fragment's updateRedPoint.
 */
package com.torvizo.wkremote.client;

import android.content.Context;

/**
 * Posted on resume: shows the drawer's message badge again from the stored flag, with the count of
 * the messages still unread.
 */
final class RedPointTask implements Runnable {
    final MainActivity2 activity;

    RedPointTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean unread = activity.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("message_center_redpoint", false);
        // The drawer fragment may still be null when this runs; in that case the update is
        // skipped.
        if (activity.navigationDrawerFragment != null) {
            activity.navigationDrawerFragment.updateRedPoint(!unread);
        }
    }
}

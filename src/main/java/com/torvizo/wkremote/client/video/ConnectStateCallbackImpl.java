/*
 * Receives the outcome of a video launch for VideoDetailsTabAct. While the activity is resumed it
 * dismisses the loading dialog, and on a successful connection it then calls ClickStats.init.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.Util.ClickStats;

final class ConnectStateCallbackImpl implements VideoLauncher.PlayCallback {
    final VideoDetailsTabAct activity;

    ConnectStateCallbackImpl(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onResult(boolean isConne) {
        // A result that arrives while the activity is not resumed is dropped, and the loading
        // dialog is left as it is.
        if (!activity.resumed) {
            return;
        }
        activity.dismissLoadingDialog();
        if (isConne) {
            // The resumed flag is checked again after the dialog is dismissed, so the success
            // branch also runs only while resumed.
            if (!activity.resumed) {
                return;
            }
            activity.getSupportFragmentManager();
            ClickStats.init();
        }
    }
}

/*
 * Handles the help screen's OK tap.
 */
package com.torvizo.wkremote.client.Adb;

import android.view.View;

/**
 * The help screen's OK button: runs the key steps on the box in the background and closes the
 * screen.
 */
final class HelpOkClickListener implements View.OnClickListener {

    final MiHelpActivity activity;

    HelpOkClickListener(MiHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The task keeps running after the screen finishes; it reaches the activity through this
        // listener.
        new AutoInstallTask(this).execute();
        activity.finish();
    }
}

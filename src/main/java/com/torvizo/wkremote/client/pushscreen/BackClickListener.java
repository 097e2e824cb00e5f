/*
 * Routes taps on the push-screen title's back control to the activity's back handling, so it acts
 * like the system back key; taps on any other view do nothing.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

import com.torvizo.wkremote.client.R;

final class BackClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    BackClickListener(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.pushscreen_title_back:
                this.activity.onBackPressed();
                break;
            default:
                break;
        }
    }
}

/*
 * Sends any tap on its view to the slideshow activity's back handling, without checking which view
 * was tapped.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class SlideShowBackClickListener implements View.OnClickListener {
    final SlideShowActivity activity;

    SlideShowBackClickListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}

/*
 * Click listener that closes the activity's definition popup when it exists and is showing.
 * Otherwise it does nothing, so repeated clicks are harmless.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final VideoPlayerControlActivity activity;

    DismissOnClickListener(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.distinctPopup != null && this.activity.distinctPopup.isShowing()) {
            this.activity.distinctPopup.dismiss();
        }
    }
}

/*
 * Acts only when an animation ends, and only if the activity is still resumed. It then hides the
 * play animation view, when there is one, and calls switchToPanel on the FloatDpadController.
 * Start and repeat events do nothing.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.view.animation.Animation;

import com.torvizo.wkremote.client.Control.FloatDpadController;

final class VideoDetailsAnimationListener implements Animation.AnimationListener {
    final VideoDetailsTabAct activity;

    VideoDetailsAnimationListener(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (activity.resumed) {
            if (activity.playAnimView != null) {
                activity.playAnimView.setVisibility(View.GONE);
            }
            FloatDpadController.getInstance(activity).switchToPanel();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Reacts to the end of an animation on the detail activity: if the activity is still resumed, it
 * hides playAnimImage and switches the FloatDpadController instance to its panel, while start and
 * repeat events do nothing.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.view.animation.Animation;

import com.torvizo.wkremote.client.Control.FloatDpadController;

final class ActivityHideAnimationListener implements Animation.AnimationListener {
    final VideoDetalisTucaoAct activity;

    ActivityHideAnimationListener(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Once the activity has left the resumed state nothing is touched, so a late animation end
        // has no effect.
        if (activity.resumed) {
            // playAnimImage may be null, and then only the panel switch runs.
            if (activity.playAnimImage != null) {
                activity.playAnimImage.setVisibility(View.GONE);
            }
            ((FloatDpadController.getInstance(activity))).switchToPanel();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}

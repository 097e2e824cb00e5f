/*
 * Hides the activity's play animation view once its animation finishes, then switches the floating
 * d-pad controller to its panel; the start and repeat callbacks do nothing.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.view.animation.Animation;

import com.torvizo.wkremote.client.Control.FloatDpadController;

final class AnimationEndListener implements Animation.AnimationListener {
    AnimationEndListener(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    final VideoDetailsActivity activity;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The view may be absent, so it is checked before being hidden, and the controller switch
        // runs either way.
        if (this.activity.playAniView != null) {
            this.activity.playAniView.setVisibility(View.GONE);
        }
        FloatDpadController.getInstance(this.activity).switchToPanel();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Runnable that, only while the owner's result image is VISIBLE (0), makes it INVISIBLE (4) and
 * turns the wave ball's numeric display back on.
 */
package com.torvizo.wkremote.client.widget;

final class HideIndicatorTask implements Runnable {
    final SpeedBallController owner;

    HideIndicatorTask(SpeedBallController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.resultImage.getVisibility() == 0) {
            this.owner.resultImage.setVisibility(4);
            this.owner.waveBall.setShowNumerical(true);
        }
    }
}

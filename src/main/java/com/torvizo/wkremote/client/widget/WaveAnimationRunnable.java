/*
 * Drives a WaveBallView frame by frame. Each run redraws, updates the wave path from the
 * milliseconds since animStartTime, and reposts itself for the next animation frame. It also steps
 * rotation toward tilt while the two differ by more than 1.2.
 */
package com.torvizo.wkremote.client.widget;

import android.support.v4.view.ViewCompat;

final class WaveAnimationRunnable implements Runnable {
    final WaveBallView view;

    WaveAnimationRunnable(WaveBallView waveBallView) {
        this.view = waveBallView;
    }

    @Override
    public final void run() {
        this.view.invalidate();
        long since = System.currentTimeMillis() - this.view.animStartTime;
        WaveBallView.updateWavePath(this.view, since);
        ViewCompat.postOnAnimation(this.view, this);
        if (Math.abs(this.view.tilt - this.view.rotation) > 1.2f) {
            if (this.view.tilt > this.view.rotation) {
                WaveBallView.increaseRotation(this.view);
            } else {
                WaveBallView.decreaseRotation(this.view);
            }
        }
    }
}

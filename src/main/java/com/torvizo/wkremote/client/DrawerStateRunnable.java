/*
 * Carries one fixed flag from where it is built to the main-thread handler, and applies it through
 * the activity's setRedPointVisible when run.
 */
package com.torvizo.wkremote.client;

/**
 * Applies a red-point event on the main thread: shows or hides the drawer button's red point and
 * stores the state for the next start.
 */
final class DrawerStateRunnable implements Runnable {
    final MainActivity2 activity;
    final boolean showRedPoint;

    DrawerStateRunnable(MainActivity2 activity, boolean showRedPoint) {
        this.activity = activity;
        this.showRedPoint = showRedPoint;
    }

    @Override
    public final void run() {
        activity.setRedPointVisible(showRedPoint);
    }
}

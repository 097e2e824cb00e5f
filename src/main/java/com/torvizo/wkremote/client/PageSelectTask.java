/*
 * Runs the activity's page-selected handler again with the pager's current index, as if that page
 * had just been chosen, so its per-page setup is applied once more.
 */
package com.torvizo.wkremote.client;

/**
 * Posted on resume: applies the current page again, so the floating d-pad that onPause hid shows
 * again on the pages other than the remote.
 */
final class PageSelectTask implements Runnable {
    final MainActivity2 activity;

    PageSelectTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onPageSelected(activity.viewPager.getCurrentItem());
    }
}

/*
 * Only sends the empty message 200 to the activity's handler; what that message sets off is up to
 * the handler.
 */
package com.torvizo.wkremote.client;

/**
 * Posted on resume: asks the main handler (message 200) to check the watch history for new
 * episodes.
 */
final class FirstUseTask implements Runnable {
    final MainActivity2 activity;

    FirstUseTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.sendEmptyMessage(200);
    }
}

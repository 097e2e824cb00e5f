/*
 * Sends one analytics event named main_launch. Its label is no_device when the client has no
 * current device at run time, and device otherwise.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Runs 3 s after a launch that did not come from a push message: reports the launch to analytics,
 * labelled by whether a TV box was found by then.
 */
final class StatsReportTask implements Runnable {
    final MainActivity2 activity;

    StatsReportTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        com.umeng.a.f.a(activity, "main_launch", RemoteClient.getDevice() == null ? "no_device" : "device");
    }
}

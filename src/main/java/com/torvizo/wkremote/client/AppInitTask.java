/*
 * Start-up work run off the main thread.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Runs once on a background thread at start: opens the discovery socket and broadcasts the search
 * for TV boxes, whose answers arrive as DeviceInfo events.
 */
final class AppInitTask implements Runnable {
    final MainActivity2 activity;

    AppInitTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Uses the application context, which lives as long as the process, rather than the
        // activity.
        RemoteClient.getInstance().connect(activity.getApplicationContext());
    }
}

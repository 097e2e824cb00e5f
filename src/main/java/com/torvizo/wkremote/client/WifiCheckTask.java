/*
 * Calls the client's connect only when the client has no current device and the Wi-Fi address
 * reads as non-zero; otherwise the run does nothing.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.discovery.NetUtils;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Posted on resume: while no TV box is known and the phone has a Wi-Fi address, the search is
 * broadcast again, so a box that came up meanwhile answers.
 */
final class WifiCheckTask implements Runnable {
    final MainActivity2 activity;

    WifiCheckTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (RemoteClient.getDevice() == null && NetUtils.getWifiIpAddress(activity) != 0) {
            RemoteClient.getInstance().connect(activity);
        }
    }
}

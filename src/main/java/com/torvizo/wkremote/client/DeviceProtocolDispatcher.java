/*
 * Reads the client's current device and, when there is one, hands it to the controller manager's
 * protocol detection. That step picks either the stored protocol or a fresh detection.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Posted 500 ms after the current device changes: picks the remote-control protocol for it, the
 * stored one or a fresh detection.
 */
final class DeviceProtocolDispatcher implements Runnable {
    final MainActivity2 activity;

    DeviceProtocolDispatcher(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceInfo device = RemoteClient.getDevice();
        // With no current device there is nothing to detect, so this run does nothing.
        if (device != null) {
            ControllerManager.getInstance().detectProtocol(device);
        }
    }
}

/*
 * Looks up the stored device list through the application context and passes it the client's
 * current device, so that entry takes on the device's latest name and type.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Runs 3 s after the TV last sent its name: writes the name and type of the current device into
 * the stored device list.
 */
final class DeviceNotifyTask implements Runnable {
    final MainActivity2 activity;

    DeviceNotifyTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceListStore.getInstance(activity.getApplicationContext()).updateDevice(RemoteClient.getDevice());
    }
}

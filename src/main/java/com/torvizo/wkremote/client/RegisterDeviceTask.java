/*
 * Adds the client's current device to the stored device list through the application context, then
 * asks the space notifier to run its check. The two steps always run in that order.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.notify.SpaceNotifier;

/**
 * Runs 1 s after the current device changes: adds it to the stored device list, which the device
 * list screen offers again later, and checks the TV's free space.
 */
final class RegisterDeviceTask implements Runnable {
    final MainActivity2 activity;

    RegisterDeviceTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceListStore.getInstance(activity.getApplicationContext()).addDevice(RemoteClient.getDevice());
        // The notifier is given the activity itself, while the list store gets the application
        // context.
        SpaceNotifier.getInstance(activity).check();
    }
}

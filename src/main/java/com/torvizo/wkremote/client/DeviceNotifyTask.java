package com.torvizo.wkremote.client;

import android.widget.TextView;

import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Runs 3 s after the TV last sent its name: the name the title shows becomes the current device's,
 * and its name and type are written into the stored device list.
 */
final class DeviceNotifyTask implements Runnable {
    final MainActivity2 activity;

    DeviceNotifyTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceInfo device = RemoteClient.getDevice();
        if (device != null) {
            device.name = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        }
        DeviceListStore.getInstance(activity.getApplicationContext()).updateDevice(device);
    }
}

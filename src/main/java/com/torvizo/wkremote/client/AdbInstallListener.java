/*
 * Reacts to the install result from the main screen by switching the current device.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.install.RemoteInstaller;

/**
 * Result of installing the TV server over ADB from the main screen: once it is installed (0), runs
 * already (3) or answers after the install (5), the box becomes the current device.
 */
final class AdbInstallListener implements RemoteInstaller.InstallCallback {
    final MainActivity2 activity;

    AdbInstallListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int status, DeviceInfo info) {
        // Other statuses, or a missing DeviceInfo, leave the current device as it was.
        if (info != null && (status == 0 || status == 3 || status == 5)) {
            RemoteClient.setDevice(info);
            // Done after setDevice so the refresh reads the new device.
            activity.refreshCurrentDevice(true);
        }
    }
}

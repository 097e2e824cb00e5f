/*
 * A Runnable that asks the shared RemoteClient singleton to connect using the activity, for code
 * that needs that connect call as a Runnable.
 */
package com.torvizo.wkremote.client.device;

import com.torvizo.wkremote.client.discovery.RemoteClient;

final class DeviceRefreshRunnable implements Runnable {
    final DeviceFragmentActivity activity;

    DeviceRefreshRunnable(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RemoteClient remoteClient = RemoteClient.getInstance();
        remoteClient.connect(activity);
    }
}

/*
 * Sends the timer picked in ChildLockDialog to the selected device as an HTTP request, with a
 * toast for success or failure. Nothing is sent when no device is selected.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.UrlRequest;

/**
 * 设置儿童锁回调
 */
final class ChildLockCallback implements ChildLockDialog.OnTimerSelectedListener {
    final DrawerButtonsFragment fragment;

    ChildLockCallback(DrawerButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimerSelected(int timer) {
        RemoteClient.getInstance();
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        if (deviceInfo != null) {
            // The URL is built from the device's host address and port, so a timer of 30 gives a
            // URL ending in ?action=childlock&timer=30.
            new UrlRequest(R.string.toast_child_lock_success, R.string.toast_child_lock_failure)
                    .fetch(deviceInfo != null && deviceInfo.address != null
                    ? "http://" + deviceInfo.address.getHostAddress() + ":" + deviceInfo.port + "?action=childlock&timer=" + timer : "");
        }
    }
}

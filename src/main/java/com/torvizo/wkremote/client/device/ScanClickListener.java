/*
 * Starts a device scan when the find-status image is tapped, no scan is running and Wi-Fi is
 * connected. It cancels a running refresh task and creates the SubnetScanner once, with the
 * activity's scan listener and Wi-Fi IP, then starts it. After that it clears pending handler
 * message 1 and the device list, then calls connect on the RemoteClient.
 */
package com.torvizo.wkremote.client.device;

import android.os.AsyncTask;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.discovery.NetUtils;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.discovery.SubnetScanner;

final class ScanClickListener implements View.OnClickListener {
    final DeviceFragmentActivity activity;

    ScanClickListener(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (view != null && R.id.device_find_status_img == view.getId() && !activity.scanning) {
            boolean hasWifiConnected = activity.isWifiConnected();
            if (hasWifiConnected) {
                activity.setScanning(true);
                if (activity.wifiInfo != null) {
                    DeviceFragmentActivity activity1 = this.activity;
                    com.umeng.a.f.a(activity1, "scan_device");

                    if (activity1.refreshTask != null && activity1.refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
                        activity1.refreshTask.cancel(true);
                    }
                    if (activity1.subnetScanner == null) {
                        activity1.subnetScanner = new SubnetScanner(activity1.scanListener, NetUtils.getWifiIpAddress(activity1));
                    }
                    // An AsyncTask can run only once and throws if it is executed again. The
                    // scanner is therefore started only while it is still PENDING, so a scanner
                    // that has already run is not restarted here.
                    if (activity1.subnetScanner.getStatus() == AsyncTask.Status.PENDING) {
                        activity1.subnetScanner.execute(DeviceFragmentActivity.scanParams);
                    }
                    activity1.handler.removeMessages(1);
                    activity1.devices.clear();
                    RemoteClient.getInstance().connect(activity1);
                }
            }
        }
    }
}

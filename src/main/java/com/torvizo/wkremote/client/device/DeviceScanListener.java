/*
 * Receives subnet scan events and turns each open address into a DeviceInfo on the activity.
 * onStart clears the listed and found lists and marks a scan as running. onAddressFound skips
 * addresses already known and otherwise names and types the device by its open port. onFinish and
 * onCancel publish the results, and onFinish may fall back to connect(1) when auto-connect did not
 * find its target. All the state lives on the activity, and this listener reads and changes it
 * directly.
 */
package com.torvizo.wkremote.client.device;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.discovery.SubnetScanner;

import java.net.InetSocketAddress;
import java.util.Iterator;

final class DeviceScanListener implements SubnetScanner.ScanListener {
    final DeviceFragmentActivity activity;

    DeviceScanListener(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        activity.listedDevices.clear();
        activity.foundDevices.clear();
        activity.adapter.notifyDataSetChanged();
        activity.setScanning(true);
    }

    @Override
    public final void onAddressFound(InetSocketAddress address) {
        DeviceFragmentActivity activity = this.activity;
        // Addresses found while the activity is not active are ignored.
        if (activity.active) {
            boolean found = false;
            Iterator<DeviceInfo> devices = activity.savedDevices.iterator();
            while (devices.hasNext()) {
                DeviceInfo device = devices.next();
                // the search of a list stops at its first empty entry
                if (device == null || device.address == null) {
                    break;
                }
                // An address counts as known when a saved or already-found device of any type
                // except 16 has it; entries of type 16 never block a new device.
                if (device.type != 16 && address.getAddress().equals(device.address)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                devices = activity.foundDevices.iterator();
                while (devices.hasNext()) {
                    DeviceInfo device = devices.next();
                    if (device == null || device.address == null) {
                        break;
                    }
                    if (device.type != 16 && address.getAddress().equals(device.address)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                // New devices start as type 2 with version 30, and the port cases below overwrite
                // the name and type.
                DeviceInfo device = DeviceInfo.fromAddress(address.getAddress());
                device.version = 30;
                device.type = 2;
                // The open port decides the device kind. Cases that break go on to addFoundDevice,
                // while the 49152, 8090 and 8899 cases return and hand the device only to their
                // probe task.
                switch (address.getPort()) {
                    case 7766:
                        // Port 7766 keeps type 2, and the unnamed device is still added below
                        // while DeviceProbeTask runs on it.
                        activity.new DeviceProbeTask().execute(device);
                        break;
                    case 6095:
                        device.name = activity.getString(R.string.xiaomi_devices);
                        device.type = 5;
                        break;
                    case 4004:
                        device.name = activity.getString(R.string.protocol_box_name_baidu);
                        device.type = 13;
                        break;
                    case 49152:
                        device.name = activity.getString(R.string.txt_device_name_haier);
                        device.type = 12;
                        // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a
                        // serial executor. The thread pool executor lets this probe run alongside
                        // other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            activity.new HaierProbeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                        } else {
                            activity.new HaierProbeTask().execute(device);
                        }
                        return;
                    case 13510:
                        device.name = activity.getString(R.string.protocol_box_name_yun);
                        device.type = 6;
                        break;
                    case 8090:
                        // Port 8090 keeps type 2; only the name is set before the probe starts.
                        device.name = activity.getResources().getString(R.string.tcl_device);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            activity.new TclProbeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                        } else {
                            activity.new TclProbeTask().execute(device);
                        }
                        return;
                    // 39621 and 1980 keep their own name and type.
                    case 39621:
                        device.name = activity.getString(R.string.protocol_box_name_iqiyi);
                        device.type = 14;
                        break;
                    case 1980:
                        device.name = activity.getString(R.string.protocol_box_name_kukai);
                        device.type = 17;
                        break;
                    default:
                        // A device on an unrecognised port is put in activity.devices and is also
                        // added as a found device below.
                        device.name = activity.getResources().getString(R.string.unknow_device);
                        activity.devices.add(device);
                        break;
                    case 8001:
                        device.name = activity.getString(R.string.protocol_box_name_konka);
                        device.type = 7;
                        break;
                    case 8899:
                        device.name = activity.getString(R.string.protocol_box_name_himedia);
                        device.type = 9;
                        activity.new HimediaProbeTask().execute(device);
                        return;
                }
                // InetSocketAddress.getAddress() is null for an unresolved address, and such a
                // device is not added.
                if (device.address != null) {
                    activity.addFoundDevice(device);
                }
            }
        }
    }

    @Override
    public final void onFinish() {
        activity.setScanning(false);
        activity.setScanResults();
        activity.updateDeviceList();
        if (activity.autoConnect) {
            // Auto-connect happens only once: it is cancelled here whatever the result.
            activity.cancelAutoConnect();
            if (!TextUtils.isEmpty(activity.targetHost)) {
                boolean found = false;
                // If the targetHost is not among the listed devices after the scan, connect(1) is
                // called.
                for (DeviceInfo device : activity.listedDevices) {
                    if (device.address.getHostAddress().equals(activity.targetHost)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    activity.connect(1);
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        // A cancelled scan still publishes what it found but skips the auto-connect check.
        activity.setScanResults();
        activity.updateDeviceList();
    }
}

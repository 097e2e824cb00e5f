/*
 * Handles a tap on a device row. It finds the device from the ViewHolder position and picks an
 * action by device.type: register the device with DeviceManager, install the server over ADB, ask
 * the device to install it, or run RemoteInstaller. It then records the device's host address in a
 * JSON list of connected devices kept by DeviceListStore. Finally it tells the activity the list
 * changed, which happens even when the row has no usable device.
 */
package com.torvizo.wkremote.client.device;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.torvizo.core.protocol.Packet;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Adb.AdbInstallTask;
import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.discovery.PacketSendRunnable;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.install.RemoteInstaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceItemClickListener implements View.OnClickListener {

    final DeviceFragmentActivity.DeviceListAdapter item;

    DeviceItemClickListener(DeviceFragmentActivity.DeviceListAdapter item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The row's ViewHolder, stored as the view tag, carries the adapter position used to look
        // up the device.
        int position = ((DeviceFragmentActivity.ViewHolder) view.getTag()).position;
        DeviceInfo device = item.getDeviceAt(position);
        DeviceFragmentActivity activity = item.activity;
        if (device != null && device.address != null) {
            PrefUtil.putBoolean(activity, "SHOW_ALL_APP_LIST", false);
            // Types with no case here, such as 3 or 16, skip the setup step and go straight to
            // being saved in the connected list.
            switch (device.type) {
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                    // These types need no setup step, so the device is registered with
                    // DeviceManager at once and the views are redrawn.
                    DeviceManager.getInstance().add(device);
                    activity.refreshDevices();
                    activity.updateDeviceView();
                    break;
                case 2:
                    activity.showProgress();
                    // The install runs as an AsyncTask. Its AdbInstallCallback later hides the
                    // progress and, on success, sets this device as the current device.
                    AdbInstallTask task = new AdbInstallTask(activity, device.address, "server.apk", new AdbInstallCallback(activity, device));
                    task.execute(new Void[0]);
                    break;
                case 4:
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, R.string.toast_installing_server, 1).show();
                    RemoteClient remoteClient = RemoteClient.getInstance();
                    Packet packet = Packet.obtain(device.address, RemoteClient.listenPort);
                    // A packet of type 2097 is sent to the device at RemoteClient.listenPort right
                    // away. The same packet is also handed to a PacketSendRunnable posted 500 ms
                    // later.
                    packet.type = 2097;
                    remoteClient.send(packet);
                    remoteClient.handler.postDelayed(new PacketSendRunnable(remoteClient, packet), 500L);
                    DeviceManager.getInstance().add(device);
                    activity.refreshDevices();
                    activity.updateDeviceView();
                    break;
                case 5:
                    // Taps within 5 seconds of the last RemoteInstaller start only show a toast.
                    // For example, a tap 3000 ms after the last start is refused, while one at
                    // 6000 ms goes ahead.
                    if (System.currentTimeMillis() - activity.lastInstallTime < 5000L) {
                        Toast.makeText(activity, activity.getString(R.string.xiaomi_init_ing), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    activity.showProgress();
                    DeviceManager.getInstance().add(device);
                    activity.refreshDevices();
                    activity.lastInstallTime = System.currentTimeMillis();
                    activity.installer = new RemoteInstaller();
                    activity.installer.allowPrompt = true;
                    activity.installer.start(device.address.toString().substring(1), activity,
                            activity.installCallback, device);
                    break;
            }
            DeviceListStore store = DeviceListStore.getInstance(activity);
            if (device != null && device.address != null) {
                JSONObject item = store.deviceToJson(device);
                if (item != null) {
                    String data = store.getString2("CONNECTED_DEVICE_LIST_KEY");
                    List list = new ArrayList();
                    String valueString = null;
                    try {
                        boolean hasAdded = false;
                        // With nothing stored yet, the list becomes a one-element array that holds
                        // only this device.
                        if (TextUtils.isEmpty(data)) {
                            JSONArray k = new JSONArray();
                            k.put(item);
                            valueString = k.toString();
                        } else {
                            JSONArray k = new JSONArray(data);
                            for (int i = 0; i < k.length(); ++i) {
                                try {
                                    JSONObject obj = k.getJSONObject(i);
                                    String addr = obj.optString("addr");
                                    // Entries are matched on their addr field against the host
                                    // address; a match ends the scan and sets hasAdded, so nothing
                                    // is saved.
                                    if (device.address.getHostAddress().equals(addr)) {
                                        hasAdded = true;
                                        break;
                                    }
                                    if (addr != null) list.add(obj.toString());
                                } catch (JSONException e) {
                                }
                            }
                            if (!hasAdded) {
                                k.put(item);
                                list.add(item.toString());
                                // Appending can push the array one past DeviceListStore.limit. The
                                // entry at index 0, the oldest, is then dropped so that the newest
                                // ones are kept.
                                if (k.length() > DeviceListStore.limit) {
                                    // JSONArray.remove exists only from API 19 on. Older systems
                                    // instead rebuild the array from the string copies in list,
                                    // leaving out the first element.
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        k.remove(0);
                                        valueString = k.toString();
                                    } else {
                                        list.remove(0);
                                        JSONArray o = new JSONArray();
                                        for (int i = 0; i < list.size(); ++i) {
                                            try {
                                                o.put(new JSONObject((String) list.get(i)));
                                            } catch (JSONException e) {
                                            }
                                        }
                                        valueString = o.toString();
                                    }
                                } else valueString = k.toString();
                            }
                        }
                        // a device already in the list leaves the stored list unchanged
                        if (!hasAdded) {
                            store.saveString("CONNECTED_DEVICE_LIST_KEY", valueString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This runs on every tap, including taps on rows that have no device or address.
        item.activity.notifyListChanged();
    }
}

/*
 * Keeps a list of previously connected devices as a JSON array string under one key in the app's
 * "preference" SharedPreferences. A lazily created singleton holds a weak reference to its first
 * Context and the preferences taken from it. Each call reads the stored string afresh and writes
 * the whole array back, so there is no in-memory copy to keep in sync. Entries are matched by the
 * host address string stored under "addr".
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.NetUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListStore {

    /**
     * Maximum number of stored entries. It is enforced only when addDevice writes, so lowering it
     * does not trim the list until the next add.
     */
    public static int limit = 10;

    private static DeviceListStore instance = null;

    private WeakReference<Context> contextRef;
    private static final String CONNECTED_DEVICE_LIST_KEY = "CONNECTED_DEVICE_LIST_KEY";
    private SharedPreferences prefs;

    /**
     * Once the instance exists, the Context passed on later calls is ignored.
     */
    public static DeviceListStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceListStore.class) {
                if (instance == null)
                    instance = new DeviceListStore(context);
            }
        }
        return instance;
    }

    /**
     * The preferences are fetched once here with mode 0 (private). Only deviceToJson and
     * parseDevices read contextRef again later.
     */
    private DeviceListStore(Context context) {
        contextRef = new WeakReference<>(context);
        if (contextRef.get() != null) {
            prefs = contextRef.get().getSharedPreferences("preference", 0);
        }
    }

    /**
     * Returns an empty list when nothing is stored or the string is not a JSON array; parseDevices
     * drops individual bad entries.
     */
    public final List<DeviceInfo> getDevices() {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        String json = getString2(CONNECTED_DEVICE_LIST_KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray mJSONArray = new JSONArray(json);
                deviceInfos = parseDevices(mJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceInfos;
    }

    /**
     * Returns true if at least one stored entry had the device's address. The array is rewritten
     * even when nothing matched. An entry whose object or "addr" cannot be read is left out of the
     * rewritten array, which removes it from storage.
     */
    public final boolean updateDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.address == null) {
            return false;
        }

        boolean xx = false;
        String json = getString2(CONNECTED_DEVICE_LIST_KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray mJSONArray = new JSONArray(json);
                JSONArray mJSONSave = new JSONArray();
                for (int i=0;i<mJSONArray.length();++i) {
                    try {
                        JSONObject jobject = mJSONArray.getJSONObject(i);
                        String addr = jobject.getString("addr");
                        String dstIP = deviceInfo.address.getHostAddress();
                        if (dstIP.equals(addr)) {
                            jobject.put("name", deviceInfo.name);
                            jobject.put("status", deviceInfo.type);
                            xx = true;
                        }
                        mJSONSave.put(jobject);
                    } catch (JSONException e) {}
                }
                saveString(CONNECTED_DEVICE_LIST_KEY, mJSONSave.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return xx;
    }

    /**
     * Appends the device unless an entry with its address is stored already; past limit entries the
     * oldest is dropped.
     */
    public final void addDevice(DeviceInfo deviceInfo) {
        JSONObject item = deviceToJson(deviceInfo);
        if (item == null) {
            return;
        }
        String json = getString2(CONNECTED_DEVICE_LIST_KEY);
        try {
            JSONArray devices = TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json);
            for (int i = 0; i < devices.length(); i++) {
                JSONObject stored = devices.optJSONObject(i);
                if (stored != null && item.getString("addr").equals(stored.optString("addr"))) {
                    return;
                }
            }
            devices.put(item);
            // Entries are appended at the end, so removing index 0 drops the oldest. With limit 10
            // and 10 entries stored, the new entry makes 11 and the first one is removed.
            while (devices.length() > limit) {
                devices.remove(0);
            }
            saveString(CONNECTED_DEVICE_LIST_KEY, devices.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null device or address, or if a put fails. The type is stored under
     * "status", and the current Wi-Fi SSID with newlines removed goes under "wifi"; that value is
     * empty when the Context is gone.
     */
    public final JSONObject deviceToJson(DeviceInfo deviceInfo) {
        if (deviceInfo == null || deviceInfo.address == null) {
            return null;
        }
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("name", deviceInfo.name);
            deviceJson.put("addr", deviceInfo.address.getHostAddress());
            deviceJson.put("httpPort", deviceInfo.port);
            deviceJson.put("status", deviceInfo.type);
            deviceJson.put("version", deviceInfo.version);
            deviceJson.put("wifi", contextRef.get() == null ? "" : NetUtils.getWifiSsid(contextRef.get()).replaceAll("\n", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            deviceJson = null;
        }
        return deviceJson;
    }

    /**
     * Entries missing any of addr, httpPort, status, version or wifi, or with an unresolvable address, are
     * skipped; a missing name falls back to the localized unknown-device string.
     */
    private List<DeviceInfo> parseDevices(JSONArray mJSONArray) {

        // Without a Context the whole result is empty, even for entries that have a name.
        if (contextRef.get() == null) return new ArrayList<>();

        List<DeviceInfo> deviceInfos = new ArrayList<>();
        for (int i = 0; i < mJSONArray.length(); i++) {
            try {
                JSONObject jobject = mJSONArray.getJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.name = jobject.optString("name");
                if (TextUtils.isEmpty(deviceInfo.name)) {
                    deviceInfo.name = contextRef.get().getResources().getString(R.string.unknow_device);
                }
                deviceInfo.address = InetAddress.getByName(jobject.getString("addr"));
                deviceInfo.port = jobject.getInt("httpPort");
                // The type is stored under "status", as deviceToJson writes it.
                deviceInfo.type = jobject.getInt("status");
                deviceInfo.version = jobject.getInt("version");
                // The stored SSID is loaded into label.
                deviceInfo.label = jobject.getString("wifi");
                deviceInfos.add(deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return deviceInfos;
    }

    /**
     * apply() writes to disk asynchronously, but a following getString2 still sees the new value
     * because SharedPreferences updates its in-memory map at once.
     */
    public final void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final String getString2(String key) {
        return prefs.getString(key, "");
    }
}

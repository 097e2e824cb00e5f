/*
 * VersionChecker callback that, on a false result, decides whether to request a device config. It
 * builds a per-device preference key from the current RemoteClient device's ids and stores it in
 * the shared host.prefKey. It then reads the timestamp saved under that key and fires the HTTP
 * request with SpaceNotifier's responseHandler if no timestamp exists or more than intervalDays
 * have passed.
 */
package com.torvizo.wkremote.client.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.protocol.message.detail.DeviceDetail;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.DateUtils;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.Calendar;

public final class SpaceSwitchListener implements VersionChecker.ResultCallback {
    /**
     * SpaceNotifier that owns the context, interval, key and response handler this callback reads
     * and writes.
     */
    final SpaceNotifier host;

    public SpaceSwitchListener(SpaceNotifier spaceNotify) {
        host = spaceNotify;
    }

    @Override
    public final void onResult(boolean result) {
        SharedPreferences preferences;
        // Only a false result continues; a null host context also stops here.
        if (!result && host.context != null) {
            preferences = host.context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            // "switchspacetag" defaults to true, so the check runs until something stores false.
            if (preferences.getBoolean("switchspacetag", true)) {
                RemoteClient.getInstance();
                DeviceInfo deviceInfo = RemoteClient.getDevice();
                if (deviceInfo != null) {
                    DeviceDetail device = deviceInfo.detail;
                    if (device != null) {
                        // Example: primaryId "A1" with an empty secondaryId gives "WKTV" + "A1" +
                        // "" = "WKTVA1"; both empty gives "WKTV". The prefix means the key is
                        // never empty, so the next check always passes.
                        host.prefKey = "WKTV" + (TextUtils.isEmpty(device.primaryId) ? "" : device.primaryId) + (TextUtils.isEmpty(device.secondaryId) ? "" : device.secondaryId);
                        Long longValue;
                        if (!TextUtils.isEmpty(host.prefKey)) {
                            // -1 is the default meaning no timestamp has been saved for this
                            // device.
                            longValue = Long.valueOf(preferences.getLong(host.prefKey, -1L));
                            int days = DateUtils.daysBetween(longValue.longValue(), Calendar.getInstance().getTimeInMillis());
                            // 从未记录过或已超过间隔天数时才重新请求
                            if (-1L == longValue.longValue() || host.intervalDays < days) {
                                // The URL is derived from deviceInfo and the response goes to
                                // host.responseHandler; nothing here saves a new timestamp.
                                HttpClient2.getInstance().request(ApiUrls.getConfigUrl(deviceInfo), null, host.responseHandler, true);
                            }
                        }
                    }
                }
            }
        }
    }
}

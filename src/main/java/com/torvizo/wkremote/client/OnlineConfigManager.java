/*
 * A lazily created singleton whose one method reads the client's current device. If there is one,
 * it fires a UrlRequest at the open URL built for the system settings package; with no device it
 * does nothing.
 */
package com.torvizo.wkremote.client;

import android.content.Context;

import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.UrlRequest;

/**
 * The drawer's "TV settings": asks the connected TV server (version 142 or later) to open the TV's
 * own settings screen. A failure is toasted; with showSuccess a success is too.
 */
public final class OnlineConfigManager {
    private static OnlineConfigManager instance;

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized OnlineConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    public final void checkUpgrade(boolean showSuccess) {
        DeviceInfo device = RemoteClient.getDevice();
        if (device != null) {
            // Passes 0 instead of the success string when showSuccess is false. The failure string
            // is passed either way.
            new UrlRequest(showSuccess ? R.string.toast_open_tv_settings : 0, R.string.open_failure)
                    .fetch(ApiUrls.getOpenUrl(device, "com.android.settings"));
        }
    }
}

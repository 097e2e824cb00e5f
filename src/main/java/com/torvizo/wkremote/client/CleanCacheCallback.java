/*
 * Runs after the version check for the clear-memory action.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.UrlRequest;

/**
 * The "clear memory" action of the notification: when the TV server needs no update, asks it to
 * clean its cache and closes the drawer again.
 */
final class CleanCacheCallback implements VersionChecker.ResultCallback {
    final MainActivity2 activity;

    CleanCacheCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean shouldUpdate) {
        // The device is read when the check answers, not when the action was tapped.
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        // If an update is needed or no device is set, nothing is sent and the drawer stays open.
        if (!shouldUpdate && deviceInfo != null) {
            // UrlRequest is given the messages to show on success and on failure.
            new UrlRequest(R.string.clean_cache_msg_success, R.string.clean_cache_msg_faild)
                    .fetch(ApiUrls.getCleanCacheUrl(deviceInfo));
            activity.closeDrawer();
        }
    }
}

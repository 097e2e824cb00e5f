/*
 * Runs after a version check: when no update is needed and a device is connected, it sends a
 * clean-cache request for that device and then closes the drawer of the hosting activity.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.api.VersionChecker.ResultCallback;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.UrlRequest;

final class CleanCacheCallback implements ResultCallback {

    final DrawerButtonsFragment.DrawerAdapter owner;

    CleanCacheCallback(DrawerButtonsFragment.DrawerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean shouldUpdate) {
        if (!shouldUpdate) {
            RemoteClient.getInstance();
            DeviceInfo deviceInfo = RemoteClient.getDevice();
            // With no connected device nothing is sent and the drawer stays open.
            if (deviceInfo != null) {
                // The two string resources go to UrlRequest as its success and failure messages;
                // the URL is built from the connected device.
                new UrlRequest(
                        R.string.clean_cache_msg_success,
                        R.string.clean_cache_msg_faild
                ).fetch(ApiUrls.getCleanCacheUrl(deviceInfo));
                // A detached fragment returns null here, so the drawer is closed only while
                // attached; the cast needs the host to be MainActivity2.
                if (this.owner.fragment.getActivity() != null) {
                    ((MainActivity2) this.owner.fragment.getActivity()).closeDrawer();
                }
            }
        }
    }
}

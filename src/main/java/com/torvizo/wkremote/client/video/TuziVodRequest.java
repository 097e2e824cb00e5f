/*
 * Runs when VersionChecker reports a result for the Tuzi video flow. On a false result with both
 * title and cover present, it sends a tuzi_vod action by HTTP GET to the connected device, with
 * TuziInstallResponseHandler taking the reply. A true result reports false to the play callback.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class TuziVodRequest implements VersionChecker.ResultCallback {
    final VideoLauncher outer;
    final VideoLauncher.VideoInfo info;
    final VideoLauncher.PlayCallback callback;
    final Context context;

    TuziVodRequest(VideoLauncher videoLauncher, VideoLauncher.VideoInfo videoInfo, VideoLauncher.PlayCallback playCallback, Context context) {
        this.outer = videoLauncher;
        this.info = videoInfo;
        this.callback = playCallback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean result) {
        if (!result) {
            // A request needs both title and cover to be non-empty. If either is missing, nothing
            // is sent from this branch.
            if (TextUtils.isEmpty(this.info.title) || TextUtils.isEmpty(this.info.cover)) {
                if (this.callback != null) {
                    this.callback.onResult(false);
                }
            } else {
                HttpClient2 client = HttpClient2.getInstance();
                RemoteClient.getInstance();
                DeviceInfo device = RemoteClient.getDevice();
                // cover becomes vtype and title becomes vid, both URI-encoded: a title "ab c"
                // gives vid=ab%20c. With no device or no address, the URL is an empty string.
                client.get(device != null && device.address != null
                        ? "http://" + device.address.getHostAddress() + ":" + device.port + "?action=tuzi_vod&vtype=" + Uri.encode(this.info.cover) + "&vid=" + Uri.encode(this.info.title)
                        : "", null, new TuziInstallResponseHandler(this.context));
            }
            // Reached on every false check result, whichever branch above ran.
            if (this.callback != null) {
                this.callback.onResult(true);
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}

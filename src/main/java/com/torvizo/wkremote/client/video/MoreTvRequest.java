/*
 * Runs when VersionChecker reports a result for the MoreTV flow. On a false result, it builds a
 * linkData string from the video info and sends it as a more_tv action by HTTP GET to the
 * connected device, with MoretvInstallResponseHandler taking the reply, then reports true to the
 * play callback. A true result, an empty linkData or an empty kind reports false instead.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class MoreTvRequest implements VersionChecker.ResultCallback {
    final VideoLauncher outer;
    final VideoLauncher.VideoInfo info;
    final VideoLauncher.PlayCallback callback;
    final Context context;

    MoreTvRequest(VideoLauncher videoLauncher, VideoLauncher.VideoInfo videoInfo, VideoLauncher.PlayCallback playCallback, Context context) {
        this.outer = videoLauncher;
        this.info = videoInfo;
        this.callback = playCallback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean result) {
        if (!result) {
            // linkData comes from one of three fields. For kind "live" it is from. Otherwise, when
            // episodes and starring are both present, it is a detail query: episodes "123" and
            // starring "2" give page=detail&sid=123&contentType=2. In every other case it is the
            // title.
            String linkData = this.info.kind.equals("live") ? this.info.from : (TextUtils.isEmpty(this.info.episodes) || TextUtils.isEmpty(this.info.starring)) ? this.info.title : "page=detail&sid=" + this.info.episodes + "&contentType=" + this.info.starring;
            if (TextUtils.isEmpty(linkData) || TextUtils.isEmpty(this.info.kind)) {
                if (this.callback != null) {
                    this.callback.onResult(false);
                }
            } else {
                HttpClient2 client = HttpClient2.getInstance();
                RemoteClient.getInstance();
                DeviceInfo device = RemoteClient.getDevice();
                // The URL is built from the current device's host address and port, with linkData
                // URI-encoded. With no device or no address, the request goes to an empty URL
                // string.
                client.get(device != null && device.address != null
                        ? "http://" + device.address.getHostAddress() + ":" + device.port + "?action=more_tv&linkData=" + Uri.encode(linkData) : "", null,
                        new MoretvInstallResponseHandler(this.context));
                // True is reported right after client.get returns, without waiting for
                // MoretvInstallResponseHandler.
                if (this.callback != null) {
                    this.callback.onResult(true);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}

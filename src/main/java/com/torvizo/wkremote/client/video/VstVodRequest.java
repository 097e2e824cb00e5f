/*
 * Runs when VersionChecker reports a result for the VST video flow. On a false result with title
 * and kind both present, it sends a vst_vod action by HTTP GET to the connected device, with
 * VstInstallResponseHandler taking the reply, and reports true. Otherwise it reports false to the
 * play callback.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class VstVodRequest implements VersionChecker.ResultCallback {
    final VideoLauncher outer;
    final VideoLauncher.VideoInfo info;
    final VideoLauncher.PlayCallback callback;
    final Context context;

    VstVodRequest(VideoLauncher videoLauncher, VideoLauncher.VideoInfo videoInfo, VideoLauncher.PlayCallback playCallback, Context context) {
        this.outer = videoLauncher;
        this.info = videoInfo;
        this.callback = playCallback;
        this.context = context;
    }

    @Override
    public final void onResult(boolean result) {
        if (!result) {
            // A missing title or kind reports false and sends nothing.
            if (TextUtils.isEmpty(this.info.title) || TextUtils.isEmpty(this.info.kind)) {
                if (this.callback != null) {
                    this.callback.onResult(false);
                }
            } else {
                HttpClient2 client = HttpClient2.getInstance();
                RemoteClient.getInstance();
                DeviceInfo device = RemoteClient.getDevice();
                client.get(device != null && device.address != null
                        ? "http://" + device.address.getHostAddress() + ":" + device.port + "?action=vst_vod&requestType=" + Uri.encode(this.info.kind)
                        + "&videoId=" + Uri.encode(this.info.title) : "", null, new VstInstallResponseHandler(this.context));
                // True is reported right after client.get returns, without waiting for the
                // device's reply.
                if (this.callback != null) {
                    this.callback.onResult(true);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(false);
        }
    }
}

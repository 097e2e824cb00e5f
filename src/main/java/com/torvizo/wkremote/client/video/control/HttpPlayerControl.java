/*
 * Sends play commands to the TV as HTTP GET requests to port 12580 of the connected device's
 * address. That address is read from RemoteClient on each call. Playback commands and pushPlay
 * reply through PlayResponseHandler, which maps the HTTP outcome to the listener codes 200, 201 or
 * 400. heartbeat and checkConnect reply through ApiBase.JsonResponseHandler to an
 * ApiBase.Callback. With no device address, no request is made, and the listener gets 404 or the
 * callback gets an error.
 */
package com.torvizo.wkremote.client.video.control;

import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import org.apache.http.Header;

public class HttpPlayerControl extends PlayerChangeNotifier {

    /**
     * A single shared instance, so all commands go through the one httpClient created in
     * PlayerChangeNotifier.
     */
    private static HttpPlayerControl instance = null;

    public static HttpPlayerControl getInstance() {
        if (instance == null) {
            synchronized (HttpPlayerControl.class) {
                if (instance == null) {
                    instance = new HttpPlayerControl();
                }
            }
        }
        return instance;
    }

    @Override
    public final void pause(VolumeChangeListener listener) {
        sendPlayControl(2, listener);
    }

    @Override
    public final void play(VolumeChangeListener listener) {
        sendPlayControl(1, listener);

    }

    private void sendPlayControl(int operate, VolumeChangeListener listener) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            url += String.format("?Action=playControl&operate=%s&param=0", operate);
            httpClient.get(url, null, new PlayResponseHandler(listener));
        } else if (listener != null) {
            listener.onResult(404);
        }
    }

    public final void checkConnect(ApiBase.Callback callback) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            // The params value is already percent-encoded and is appended as it is.
            url += "?Action=event&eventType=106&params=%7B%22heartConnect_query%22%3A%22query%22%7D";
            httpClient.get(url, null, new ApiBase.JsonResponseHandler(callback));
        } else if (callback != null) {
            // An error is reported rather than nothing, so the polling callbacks can schedule the
            // next heartbeat.
            callback.onError(new Throwable("No device connected!"));
        }
    }

    public final void heartbeat(ApiBase.Callback callback) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            url += "?Action=heartbeat";
            httpClient.get(url, null, new ApiBase.JsonResponseHandler(callback));
        } else if (callback != null) {
            callback.onError(new Throwable("No device connected!"));
        }
    }

    /*
     * 发送播放视频信息到遥控端
     */
    public final void pushPlay(String moretvSid, String type, String contentType,
                               VolumeChangeListener listener) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            // An empty episode id falls back to the programme id, so sSid carries a value whenever
            // pSid does.
            if (TextUtils.isEmpty(type)) {
                type = moretvSid;
            }
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            // Each value passes through Uri.encode, so reserved characters in it are escaped and
            // stay within their own parameter.
            url += "?Action=pushplay&pSid=" + Uri.encode(moretvSid) + "&sSid=" + Uri.encode(type)
                    + "&contentType=" + Uri.encode(contentType);
            httpClient.get(url, null, new PlayResponseHandler(listener));
        } else if (listener != null) {
            listener.onResult(404);
        }
    }

    @Override
    public final void setVolume(int value, VolumeChangeListener listener) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            // operate 3 sets the volume. value is placed in param without any range check, and
            // getMaxVolume reports 7 as the top of the scale.
            url += "?Action=playControl&operate=3&param=" + value;
            httpClient.get(url, null, new PlayResponseHandler(listener));
        } else if (listener != null) {
            listener.onResult(404);
        }
    }

    @Override
    public final void seek(int position, VolumeChangeListener listener) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            // operate 4 seeks, and position is sent unchanged as param.
            url += "?Action=playControl&operate=4&param=" + position;
            httpClient.get(url, null, new PlayResponseHandler(listener));
        } else if (listener != null) {
            listener.onResult(404);
        }
    }

    @Override
    public final void sendCommand(Object clickName, VolumeChangeListener listener) {
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo deviceInfo = remoteClient.getDevice();
        if (deviceInfo != null && deviceInfo.address != null) {
            String url = String.format("http://%s:12580/", deviceInfo.address.getHostAddress());
            // operate 9 sends a raw command. clickName is joined to the URL through string
            // concatenation without Uri.encode, unlike the values in pushPlay.
            url += "?Action=playControl&operate=9&param=" + clickName;
            httpClient.get(url, null, new PlayResponseHandler(listener));
        } else if (listener != null) {
            listener.onResult(404);
        }
    }

    @Override
    public final int getMaxVolume() {
        // Fixed top of the volume scale, read by callers of setVolume.
        return 7;
    }

    /**
     * Turns any HTTP reply into a listener code. It gives 200 when the status is 200 and the body
     * is not the text "Request Err", 201 for any other completed reply, and 400 when the request
     * fails, including when the 1000 ms timeout set in PlayerChangeNotifier expires.
     */
    public static final class PlayResponseHandler extends TextHttpResponseHandler {
        VolumeChangeListener listener;

        public PlayResponseHandler(VolumeChangeListener listener) {
            this.listener = listener;
        }


        @Override
        public final void onSuccess(int code, Header[] headers, String response) {
            if (listener != null) {
                // The body check catches a device that answers with status 200 but reports an
                // error in the text.
                if (code == 200 && !response.equals("Request Err")) {
                    listener.onResult(200);
                } else {
                    listener.onResult(201);
                }

            }
        }

        @Override
        public final void onFailure(int code, Header[] headers, String responseBody, Throwable error) {
            if (listener != null) {
                listener.onResult(400);
            }
        }

        @Override
        public final void onProgress(int bytesWritten, int totalSize) {
        }
    }

}

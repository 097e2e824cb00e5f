package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.command.TvCommandSender;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnection extends RemoteController {
    TvCommandSender httpClient = null;
    private String host = "";
    private ExecutorService executor;

    @Override
    public final boolean connect() {
        boolean success = false;
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (device != null && device.address != null) {
            host = device.address.getHostAddress();
            httpClient = new TvCommandSender();
            httpClient.host = host;
            success = httpClient.connect();
            if (success) {
                executor = Executors.newCachedThreadPool();
            }
        }
        return success;
    }

    @Override
    protected final boolean supportsKey(int keycode) {
        return httpClient != null &&
                !TextUtils.isEmpty(TvCommandSender.getCommand(keycode));
    }

    @Override
    public final void sendKeyInBackground(int keyCode) {
        if (httpClient != null && executor != null && !executor.isShutdown()) {
            executor.execute(new HttpSendTask(this, keyCode));
        }
    }

    @Override
    public final void sendMotion(float x, float y, int action) {
        RemoteClient.getInstance().sendPointer(x, y, action);
    }

    @Override
    public final void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public final void sendKey(int keyCode, int flags) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (flags == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
    }

    @Override
    public final boolean needsReconnect(DeviceInfo device) {
        return device == null || device.address == null ||
                !host.equals(device.address.getHostAddress().trim());
    }

    @Override
    public final void close() {
        if (httpClient != null) {
            httpClient.disconnect();
            httpClient = null;
        }
    }
}

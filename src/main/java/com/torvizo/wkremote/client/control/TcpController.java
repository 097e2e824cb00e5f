/*
 * Controls a TV over a TCP connection held by a TvConnector. connect opens it to RemoteClient's
 * current device and creates an executor only on success. Each supported key then becomes a
 * TcpKeyTask that writes its command text, while pointer motion and sync go through RemoteClient.
 * The lock is shared with TcpKeyTask, so a write and close never run at the same time.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.connect.TvConnector;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpController extends RemoteController {
    private ExecutorService executor = null;
    TvConnector client = null;
    final Object lock = new Object();

    @Override
    public final boolean connect() {
        boolean ret = false;
        this.client = new TvConnector();
        if (this.client.connectDevice(RemoteClient.getInstance().getDevice())) {
            this.executor = Executors.newCachedThreadPool();
            ret = true;
        }
        return ret;
    }

    /**
     * Probes with a separate TvConnector that no instance keeps; a null device or address returns
     * false without connecting.
     */
    public static boolean canConnect(DeviceInfo dev) {
        if (dev != null) {
            if (dev.address != null) {
                return new TvConnector().connectDevice(dev);
            }
        }
        return false;
    }

    @Override
    protected final void sendKeyInBackground(int keyCode) {
        if (this.executor != null && this.client != null) {
            if (!this.executor.isShutdown()) {
                this.executor.execute(new TcpKeyTask(this, keyCode));
            }
        }
    }

    @Override
    protected final boolean supportsKey(int keyCode) {
        // A key counts as supported only once a client exists and TvConnector has a command for
        // it; otherwise dispatchKey sends it through RemoteClient.sendVolume.
        return this.client != null && !TextUtils.isEmpty(TvConnector.keyToCommand(keyCode));
    }

    @Override
    public final void sendMotion(float x, float y, int pointerAction) {
        RemoteClient.getInstance().sendPointer(x, y, pointerAction);
    }

    @Override
    public final void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public final void sendKey(int keyCode, int keyAction) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (keyAction == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
    }

    @Override
    public final boolean needsReconnect(DeviceInfo dev) {
        boolean ret = false;
        synchronized (this.lock) {
            if (this.client != null) {
                if ((dev == null || dev.address == null || this.client.host.equals(dev.address.getHostAddress()))
                        ? false : true) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public final void close() {
        // Holds the lock so a queued TcpKeyTask cannot write while the socket closes; the socket
        // is closed and nulled only when it is connected.
        synchronized (this.lock) {
            if (this.client != null) {
                if (this.client.writer != null) {
                    this.client.writer.close();
                }
                this.client.writer = null;
                if (!(this.client.socket == null || !this.client.socket.isConnected())) {
                    try {
                        this.client.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        this.client.socket = null;
                    }
                }
            }
        }
    }
}

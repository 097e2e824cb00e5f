/*
 * Controls a TV through a TvConnection session on RemoteClient's current device. connect opens the
 * session, starts a HeartbeatTask on a new executor and returns whether waitForSession succeeded.
 * Each key then runs as a TvKeyTask on that executor. The lock guards session for the heartbeat
 * and key tasks, and running ends the heartbeat loop.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.protocol.TvConnection;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvController extends RemoteController {
    TvConnection session = null;
    private ExecutorService executor;
    private String host = "";
    final Object lock = new Object();
    boolean running = true;

    @Override
    public final boolean connect() {
        boolean ret = false;
        DeviceInfo dev = RemoteClient.getInstance().getDevice();
        if (!(dev == null || dev.address == null)) {
            synchronized (this.lock) {
                this.host = dev.address.getHostAddress().trim();
                this.session = new TvConnection();
                this.session.connect(this.host);
                this.executor = Executors.newCachedThreadPool();
                // The heartbeat starts before waitForSession, so it is already running when
                // connect returns, whatever the result.
                if (!(this.executor == null || this.executor.isShutdown())) {
                    this.executor.execute(new HeartbeatTask(this));
                }
                ret = this.session.waitForSession();
            }
        }
        return ret;
    }

    @Override
    protected final boolean supportsKey(int keycode) {
        // Every key is accepted, so dispatchKey never falls back to sendVolume for this
        // controller.
        return true;
    }

    @Override
    public final void sendKeyInBackground(int keyCode) {
        if (this.executor != null) {
            if (!this.executor.isShutdown()) {
                this.executor.execute(new TvKeyTask(this, keyCode));
            }
        }
    }

    @Override
    public final void sendKey(int keyCode, int keyAction) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (keyAction == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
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
    public final boolean needsReconnect(DeviceInfo dev) {
        boolean ret = true;
        if (dev != null && dev.address != null) {
            // A null device or an unresolved address always asks for a reconnect.
            if (this.host.equals(dev.address.getHostAddress().trim())) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public final void close() {
        // The read thread stops first, and clearing running ends the heartbeat loop after its
        // current sleep. shutdown only stops new tasks, and session is nulled under the lock, so a
        // queued task finds nothing to send.
        if (this.session != null) {
            this.session.stopReadThread();
        }
        this.running = false;
        if (this.executor != null) {
            this.executor.shutdown();
        }
        synchronized (this.lock) {
            this.session = null;
        }
    }
}

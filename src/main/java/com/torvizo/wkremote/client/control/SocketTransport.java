/*
 * Keeps its own TCP connection to the TV through a ConnectionManager and feeds key codes into the
 * writer's queue. supportsKey is true only while connected and only for keys the writer has bytes
 * for. Pointer moves and stopControl still go through RemoteClient's UDP calls. close tears down
 * the TCP connection.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.stream.ConnectionManager;
import com.torvizo.wkremote.client.stream.SocketWriter;

/**
 * Konka ("konka") controller: keys are queued on stream.ConnectionManager's TCP 8001 writer.
 */
public class SocketTransport extends RemoteController {
    private final ConnectionManager manager = new ConnectionManager();

    @Override
    protected final void sendKeyInBackground(int keyCode) {
        // client is null while disconnected, and a key is then dropped instead of queued.
        SocketWriter writer = this.manager.client;
        if (writer != null) {
            writer.queue.offer(keyCode);
        }
    }

    @Override
    protected final boolean supportsKey(int keyCode) {
        return this.manager.client != null && SocketWriter.buffersFor(keyCode) != null;
    }

    @Override
    public final boolean connect() {
        DeviceInfo dev = RemoteClient.getInstance().getDevice();
        if (dev == null || dev.address == null) {
            return false;
        }
        // The host string comes from the device address, and connect reports whatever
        // waitForConnection returns.
        return this.manager.connect(dev.address.getHostAddress()).waitForConnection();
    }

    @Override
    public final boolean needsReconnect(DeviceInfo dev) {
        return !(dev == null || dev.address == null) && !this.manager.host.equals(dev.address.getHostAddress());
    }

    @Override
    public final void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public final void close() {
        this.manager.disconnect();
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
}

/*
 * Sends remote keys over CommandSender's TCP link to the device RemoteClient currently holds,
 * while pointer motion and sync go through RemoteClient instead. connect must run before keys are
 * sent: it records the device host, opens the sender, and creates the thread pool that
 * sendKeyInBackground posts CommandTasks to only if the connection succeeds.
 */
package com.torvizo.wkremote.client.control2;

import android.text.TextUtils;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteController extends com.torvizo.wkremote.client.control.RemoteController {

    CommandSender sender = null;
    private ExecutorService executor;

    private String host = "";

    @Override
    protected final boolean supportsKey(int keyCode) {
        return (sender != null && !TextUtils.isEmpty(CommandSender.keyToCommand(keyCode)));
    }

    @Override
    public final boolean connect() {
        DeviceInfo di = RemoteClient.getInstance().getDevice();
        if (di != null && di.address != null) {
            this.host = di.address.getHostAddress();
        } else return false;

        sender = new CommandSender();
        sender.host = host;
        boolean isConnected = sender.connect();
        // Without the pool, sendKeyInBackground drops keys without sending them, so a failed
        // connect leaves background sending off.
        if (isConnected) executor = Executors.newCachedThreadPool();
        return isConnected;
    }

    @Override
    public final void sendKeyInBackground(int keyCode) {
        if (sender != null && executor != null)
            executor.execute(new CommandTask(this, keyCode));
    }

    @Override
    public final void sendMotion(float rx, float ry, int keyCode) {
        RemoteClient.getInstance().sendPointer(rx, ry, keyCode);
    }

    @Override
    public final void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public final void sendKey(int keyCode, int repeated) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (repeated == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
    }

    @Override
    public final boolean needsReconnect(DeviceInfo di) {
        // Compares the trimmed device address with the host saved at connect; a missing device or
        // address also asks for a reconnect.
        return (di == null || di.address == null ||
                !di.address.getHostAddress().trim().equals(host));
    }

    @Override
    public final void close() {
        // Tasks still waiting in the pool then read a null sender and drop their key.
        if (sender != null) {
            sender.close();
            sender = null;
        }
    }

}

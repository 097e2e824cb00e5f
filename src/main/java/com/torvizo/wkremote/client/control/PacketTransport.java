/*
 * Sends keys, pointer moves and the end-of-control signal through RemoteClient's UDP calls and
 * holds no connection of its own. connect only checks that DeviceManager has an address, and
 * sendKey looks that address up again for each packet. The controllers whose connect always fails
 * extend this class and inherit all of its sending.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.core.protocol.Packet;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.InetAddress;

/**
 * The app's own TV server over UDP (RemoteClient): keys as type 2081, the pointer as 2088 and the
 * end of control as 2089. It is the idle controller ControllerManager starts with.
 */
public class PacketTransport extends RemoteController {

    @Override
    protected void sendKeyInBackground(int keyCode) {
        RemoteClient.getInstance().sendVolume(keyCode);
    }

    /**
     * Every key goes the 2081 way, through dispatchKey's fallback.
     */
    @Override
    protected boolean supportsKey(int keyCode) {
        return false;
    }

    /**
     * UDP needs no session: usable as soon as a device with an address is set.
     */
    @Override
    public boolean connect() {
        return DeviceManager.getInstance().getDeviceAddress() != null;
    }

    @Override
    public boolean needsReconnect(DeviceInfo deviceInfo) {
        // There is no session to rebuild when the device changes, because every send reads the
        // address again.
        return false;
    }

    @Override
    public void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public void close() {
    }

    /**
     * Servers of version 111 and later (see ControllerManager.sendKeyForFirmware) take the key
     * action in arg2 of the 2081 packet: 1 down, 2 up.
     */
    @Override
    public void sendKey(int keyCode, int keyAction) {
        InetAddress address = DeviceManager.getInstance().getDeviceAddress();
        // Without a device address the key is dropped silently.
        if (address == null) {
            return;
        }
        Packet packet = Packet.obtain(address, RemoteClient.devicePort);
        packet.type = 2081;
        packet.arg1 = keyCode;
        // Example: a press of key code 24 gives type 2081, arg1 24 and arg2 1, and its release is
        // a second packet with arg2 2.
        packet.arg2 = keyAction;
        RemoteClient.getInstance().send(packet);
    }

    @Override
    public void sendMotion(float x, float y, int pointerAction) {
        RemoteClient.getInstance().sendPointer(x, y, pointerAction);
    }
}

/*
 * Sends the text command that keyCommand gives for one key code as a UDP datagram to the current
 * device, on the port owner.port learned in the handshake, using the owner's command socket.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

final class SkyKeyTask implements Runnable {
    final SkyRemoteClient owner;
    final int keyCode;

    SkyKeyTask(SkyRemoteClient skyRemoteClient, int keyCode1) {
        owner = skyRemoteClient;
        keyCode = keyCode1;
    }

    @Override
    public final void run() {
        String key = SkyRemoteClient.keyCommand(keyCode);
        // An unsupported key yields an empty command and no packet; the string is sent as is, in
        // the default charset.
        if (!TextUtils.isEmpty(key)) {
            byte[] b = key.getBytes();
            ByteBuffer buff = ByteBuffer.allocate(b.length);
            buff.put(b, 0, b.length);
            byte[] array = buff.array();
            DatagramPacket dpSend = new DatagramPacket(array, array.length,
                    RemoteClient.getInstance().getDevice().address, owner.port);
            try {
                if (owner.socket != null) {
                    owner.socket.send(dpSend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Sends one JSON key command for a key code as a UDP datagram to port 9900 of the current device,
 * running on its JsonRemoteClient's executor and using that client's socket.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

final class JsonKeyTask implements Runnable {
    final JsonRemoteClient owner;
    final int keyCode;

    JsonKeyTask(JsonRemoteClient jsonRemoteClient, int keyCode1) {
        owner = jsonRemoteClient;
        keyCode = keyCode1;
    }

    @Override
    public final void run() {
        // Unsupported codes map to an empty string and send nothing. For example, KEYCODE_BACK
        // becomes {"CONTROL_ACTION":"return"}.
        String key = JsonRemoteClient.keyName(keyCode);
        if (!TextUtils.isEmpty(key)) {
            key = "{\"CONTROL_ACTION\":\"" + key + "\"}";
            byte[] b = key.getBytes();
            ByteBuffer buff = ByteBuffer.allocate(b.length);
            buff.put(b, 0, b.length);
            byte[] array = buff.array();
            DatagramPacket dpSend = new DatagramPacket(array, array.length,
                    RemoteClient.getInstance().getDevice().address, 9900);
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

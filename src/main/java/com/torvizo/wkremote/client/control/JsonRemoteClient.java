/*
 * Controls a device by sending one small JSON datagram per key press to port 9900 on the device's
 * address. connect opens a socket on any free local port and creates a single-thread executor.
 * sendKeyInBackground then queues a JsonKeyTask, which reads keyName and socket back from this
 * client, so key packets go out one at a time in queue order. Pointer movement and stopControl go
 * to RemoteClient rather than to this socket.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonRemoteClient extends RemoteController {

    /**
     * Host address captured by connect. It stays empty until then, so needsReconnect reports true
     * for any device that has an address.
     */
    private String host = "";
    private ExecutorService executor;

    /**
     * Package-visible so JsonKeyTask can send on it; null before connect and after close.
     */
    DatagramSocket socket;

    /**
     * UDP needs no session: usable once a device with an address is set and a socket is open.
     */
    @Override
    public final boolean connect() {
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (device == null || device.address == null) {
            return false;
        }
        try {
            // No port is given, so the socket binds any free local port; only the destination port
            // is fixed.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            return false;
        }
        host = device.address.getHostAddress();
        // A single thread runs the queued JsonKeyTasks one after another, in the order
        // sendKeyInBackground queued them.
        executor = Executors.newSingleThreadExecutor();
        return true;
    }

    @Override
    protected final boolean supportsKey(int keyCode) {
        String key = keyName(keyCode);
        // A key counts as supported exactly when keyName gives it a non-empty name.
        return !TextUtils.isEmpty(key);
    }

    @Override
    protected final void sendKeyInBackground(int keyCode) {
        // executor is set by a successful connect.
        if (executor != null) {
            executor.execute(new JsonKeyTask(this, keyCode));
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
    public final void sendKey(int keyCode, int repeatCount) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (repeatCount == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
    }

    @Override
    public final boolean needsReconnect(DeviceInfo device) {
        // A device whose host address differs from the one stored at connect needs a reconnect; a
        // null device or a null address does not.
        return device != null && device.address != null
                && !host.equals(device.address.getHostAddress());
    }

    @Override
    public final void close() {
        // Setting socket to null makes a JsonKeyTask that is still queued see null and skip its
        // send.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Returns the device's name for an Android key code, or an empty string. Codes 7 to 16 are the
     * KeyEvent codes for digits 0 to 9 and map to num_0 to num_9.
     */
    static String keyName(int keyCode) {
        String key = "";
        switch (keyCode) {
            case 7:
                key = "num_0";
                break;
            case 8:
                key = "num_1";
                break;
            case 9:
                key = "num_2";
                break;
            case 10:
                key = "num_3";
                break;
            case 11:
                key = "num_4";
                break;
            case 12:
                key = "num_5";
                break;
            case 13:
                key = "num_6";
                break;
            case 14:
                key = "num_7";
                break;
            case 15:
                key = "num_8";
                break;
            case 16:
                key = "num_9";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                key = "volume_up";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                key = "volume_down";
                break;
            case KeyEvent.KEYCODE_POWER:
                key = "power";
                break;
            case KeyEvent.KEYCODE_MENU:
                key = "menu";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                key = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = "ok";
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                key = "mute";
                break;
            case KeyEvent.KEYCODE_BACK:
                key = "return";
                break;
            case KeyEvent.KEYCODE_HOME:
                key = "home";
                break;
            default:
                break;
        }
        return key;
    }
}

/*
 * Controls a device over UDP with plain text commands after a handshake. connect stores the device
 * host; handshake then binds local port 1980, sends a connection request to the device's port
 * 1980, starts ResendThread to repeat it, and waits up to 2000 ms for the exact acceptance reply.
 * The reply's source port becomes port, which the local command socket binds to and SkyKeyTask
 * sends to. sendKeyInBackground queues SkyKeyTasks on a cached thread pool, while pointer and sync
 * calls go to RemoteClient.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkyRemoteClient extends RemoteController {

    /**
     * Holds the handshake reply; receive cuts a reply longer than 1024 bytes to this length.
     */
    private byte[] receiveBuffer = new byte[1024];
    /**
     * Built by handshake and resent unchanged by ResendThread.
     */
    private DatagramPacket handshakePacket;
    /**
     * Default device port, replaced by the source port of the handshake reply; connect also binds
     * the local command socket to this number.
     */
    int port = 5555;
    private String host = "";
    private ExecutorService executor;

    /**
     * Open only while a handshake is running; ResendThread stops resending once it becomes null.
     */
    private DatagramSocket handshakeSocket;
    /**
     * Package-visible so SkyKeyTask can send on it.
     */
    DatagramSocket socket;

    /**
     * Sends a connection request on port 1980 and waits for the device to accept it.
     * The port the reply comes from is used for the key commands afterwards.
     */
    private boolean handshake() {
        // Returns false whenever handshakeSocket is already open, so a second call while a
        // handshake is pending sends nothing.
        boolean result = false;
        if (handshakeSocket == null) {
            try {
                // If binding local 1980 throws SocketException, handshakeSocket stays null and no
                // request is sent.
                handshakeSocket = bind(1980);
                // 231043 selects the connection request case of keyCommand.
                String key = keyCommand(231043);
                if (!TextUtils.isEmpty(key)) {
                    byte[] b = key.getBytes();
                    ByteBuffer buff = ByteBuffer.allocate(b.length);
                    buff.put(b, 0, b.length);
                    byte[] array = buff.array();
                    handshakePacket = new DatagramPacket(array, array.length,
                            RemoteClient.getInstance().getDevice().address, 1980);
                    try {
                        if (handshakeSocket != null) {
                            handshakeSocket.send(handshakePacket);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // The resend thread runs while this thread blocks in receive, so the request can go
            // out at 0, 500 and 1500 ms, all inside the 2000 ms wait.
            new ResendThread().start();
            if (handshakeSocket != null) {
                DatagramPacket inPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                try {
                    handshakeSocket.setSoTimeout(2000);
                    handshakeSocket.receive(inPacket);
                    byte[] data = inPacket.getData();
                    // The port is taken from any reply, accepted or not, and stays set even when
                    // the handshake fails.
                    port = inPacket.getPort();
                    int dataSize = inPacket.getLength();
                    // Decodes only the received length with the default charset; the rest of the
                    // buffer may still hold bytes from an earlier, longer reply.
                    String message = new String(data, 0, dataSize);
                    // Only this exact reply counts as acceptance; on any other reply or a timeout
                    // result stays false and handshakeSocket is closed below.
                    if (!TextUtils.isEmpty(message) && message.equals("@str:response=accepted;")) {
                        if (handshakeSocket != null) {
                            handshakeSocket.close();
                            handshakeSocket = null;
                        }
                        result = true;
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On a timeout (SocketTimeoutException is an IOException) or a wrong reply, the
                // socket is closed so the next handshake can bind 1980 again.
                if (!result && handshakeSocket != null) {
                    handshakeSocket.close();
                    handshakeSocket = null;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean connect() {
        boolean result = false;
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (device != null && device.address != null) {
            host = device.address.getHostAddress();
            // Created before the handshake, so it exists even when connect returns false.
            executor = Executors.newCachedThreadPool();
            result = handshake();
            if (result) {
                try {
                    // Binds locally to the same number as the device's reply port; if that bind
                    // fails, connect reports false.
                    socket = bind(port);
                } catch (SocketException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * A socket on the local port, bound with address reuse so that it can share the port number
     * with a device's socket on the same machine.
     */
    static DatagramSocket bind(int port) throws SocketException {
        // Created unbound so that setReuseAddress takes effect, since reuse must be set before
        // binding.
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(port));
        return s;
    }

    /** Repeats the connection request after 500 ms and again after another 1000 ms. */
    private final class ResendThread extends Thread {

        @Override
        public final void run() {
            try {
                // Each resend is skipped once handshake has closed the socket; an interrupt or
                // send error in the first step still lets the second run.
                Thread.sleep(500);
                if (handshakeSocket != null) {
                    handshakeSocket.send(handshakePacket);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            try {
                Thread.sleep(1000);
                if (handshakeSocket != null) {
                    handshakeSocket.send(handshakePacket);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected final void sendKeyInBackground(int keyCode) {
        // executor is null before connect; isShutdown is checked so a stopped pool is not handed
        // tasks it would reject.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new SkyKeyTask(this, keyCode));
        }
    }

    @Override
    protected final boolean supportsKey(int keyCode) {
        String key = keyCommand(keyCode);
        return !TextUtils.isEmpty(key);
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
        // True only when the new device has an address that differs from the host stored at
        // connect. Before any connect, host is empty, so any device with an address qualifies.
        return device != null && device.address != null
                && !host.equals(device.address.getHostAddress());
    }

    @Override
    public final void close() {
        // Also closes a handshake socket left open, which frees local port 1980.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (handshakeSocket != null) {
            handshakeSocket.close();
            handshakeSocket = null;
        }
    }

    /**
     * Maps Android key codes to the device's text commands; codes not listed, such as digits and
     * volume keys, give an empty string.
     */
    static String keyCommand(int keyCode) {
        String key = "";
        switch (keyCode) {
            // connection request
            case 231043:
                key = "@str:service=SkyInput;client=MI 4W;command=CONREQ;";
                break;
            case KeyEvent.KEYCODE_POWER:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_POWER;";
                break;
            case KeyEvent.KEYCODE_MENU:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_MENU;";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_UP;";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_DOWN;";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_LEFT;";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_RIGHT;";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_CENTER;";
                break;
            case KeyEvent.KEYCODE_BACK:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_BACK;";
                break;
            case KeyEvent.KEYCODE_HOME:
                key = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_HOME;";
                break;
            default:
                break;
        }
        return key;
    }
}

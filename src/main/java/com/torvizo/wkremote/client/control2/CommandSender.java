/*
 * Sends single-key commands over one TCP connection on port 39621, writing each command as the low
 * bytes of its characters with no separator. host must be set before connect. sendCommand maps the
 * key and writes it; on a failed write it closes and reopens the socket, and the key that failed
 * is not sent again. close leaves socket and output null, so later writes fail until connect
 * succeeds.
 */
package com.torvizo.wkremote.client.control2;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class CommandSender {

    private Socket socket = null;
    private DataOutputStream output;
    String host;

    private boolean reconnect() {
        close();
        return connect();
    }

    public final void close() {
        if (socket != null && socket.isConnected())
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        output = null;
        socket = null;
    }

    public final boolean connect() {
        return openSocket(host);
    }

    /**
     * socket is assigned only after a successful connect; if getOutputStream then fails, output
     * stays null but true is still returned, and the next write fails and triggers a reconnect.
     */
    private boolean openSocket(String host) {
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(host, 39621), 3000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (newSocket.isConnected()) {
            socket = newSocket;
            try {
                output = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that commands from several pool threads go out one at a time on the shared
     * stream.
     */
    public final synchronized void sendCommand(final int keycode) {
        boolean success = write(keyToCommand(keycode));
        if (!success) {
            reconnect();
        }
    }

    static String keyToCommand(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "7";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "5";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "8";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "6";
            case KeyEvent.KEYCODE_HOME:
                return "1";
            case KeyEvent.KEYCODE_BACK:
                return "3";
            case KeyEvent.KEYCODE_MENU:
                return "4";
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return "2";
            default:
                return "";
        }
    }

    /**
     * An unmapped key gives "", which writes nothing and still counts as success; DPAD_UP maps to
     * "5", sent as the single byte 0x35.
     */
    private boolean write(String command) {
        if (output == null || socket == null) return false;
        try {
            output.writeBytes(command);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}

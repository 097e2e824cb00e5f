/*
 * Sends remote-control key presses to a host over a plain TCP connection on port 6553. sendCommand
 * maps an Android key code to a command string with getCommand and writes it as a length-prefixed
 * frame. The frame goes through the DataOutputStream that setSocket builds; if the write fails,
 * the socket is torn down and reopened to the same host. The socket and stream are shared state:
 * host must be set before connect, and writeMessage sends nothing until a connect has succeeded.
 */
package com.torvizo.wkremote.client.command;

import android.text.TextUtils;
import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TvCommandSender {
    private Socket socket = null;
    public String host;

    private DataOutputStream output;

    /**
     * Drops any current socket before opening a new one, so the stream never points at an old
     * connection; the result tells whether the new connect worked.
     */
    private boolean reconnect() {
        disconnect();
        return connect();
    }

    /**
     * Both fields are nulled even when the socket was never connected, so later writes return
     * false instead of writing to a closed stream.
     */
    public final void disconnect() {
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        output = null;
        socket = null;
    }

    public final boolean connect() {
        return connectTo(host);
    }

    /**
     * Synchronized so that frames from concurrent key presses don't interleave on the stream. A
     * key code with no mapping yields an empty string, and nothing is sent for it. The frame that
     * failed is not resent after reconnecting; only later commands use the new socket.
     */
    public final synchronized void sendCommand(int keyCode) {
        String command = getCommand(keyCode);
        if (!TextUtils.isEmpty(command)) {
            if (!writeMessage(command)) {
                reconnect();
            }
        }
    }

    // Length-prefixed message: int length followed by the raw bytes
    private boolean writeMessage(String message) {
        // Returns false when no connection exists or the write throws, which is the signal
        // sendCommand uses to reconnect.
        boolean result = false;
        if (output != null && socket != null) {
            // getBytes uses the platform default charset, and the prefix counts bytes rather than
            // characters: a five-character ASCII message goes out as the big-endian int 5 followed
            // by five bytes.
            byte[] byteMessage = message.getBytes();
            int sendBufferSize = byteMessage.length;
            try {
                output.writeInt(sendBufferSize);
                output.flush();
                output.write(byteMessage, 0, sendBufferSize);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null argument changes nothing, so the fields keep whatever disconnect left in them.
     */
    private void setSocket(Socket socket) {
        if (socket != null) {
            this.socket = socket;
            try {
                output = new DataOutputStream(this.socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects with a 2000 ms timeout. A timeout or refusal returns false, and the setSocket(null)
     * calls leave the fields as they were.
     */
    private boolean connectTo(String host) {
        boolean result = false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, 6553), 2000);
        } catch (IOException e) {
            setSocket(null);
            e.printStackTrace();
            return result;
        }

        if (s.isConnected()) {
            setSocket(s);
            result = true;
        } else {
            setSocket(null);
        }
        return result;

    }

    /**
     * Any key that is not listed maps to an empty string, which sendCommand treats as nothing to
     * send. The table is static, so it can be used without a connection.
     */
    public static String getCommand(int keyCode) {
        String command = "";
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                command = "149>>19";
                break;
            case KeyEvent.KEYCODE_BACK:
                command = "149>>16";
                break;
            case KeyEvent.KEYCODE_0:
                command = "149>>10";
                break;
            case KeyEvent.KEYCODE_1:
                command = "149>>1";
                break;
            case KeyEvent.KEYCODE_2:
                command = "149>>2";
                break;
            case KeyEvent.KEYCODE_3:
                command = "149>>3";
                break;
            case KeyEvent.KEYCODE_4:
                command = "149>>4";
                break;
            case KeyEvent.KEYCODE_5:
                command = "149>>5";
                break;
            case KeyEvent.KEYCODE_6:
                command = "149>>6";
                break;
            case KeyEvent.KEYCODE_7:
                command = "149>>7";
                break;
            case KeyEvent.KEYCODE_8:
                command = "149>>8";
                break;
            case KeyEvent.KEYCODE_9:
                command = "149>>9";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                command = "149>>11";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                command = "149>>12";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                command = "149>>13";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                command = "149>>14";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                command = "149>>15";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                command = "149>>21";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                command = "149>>22";
                break;
            case KeyEvent.KEYCODE_POWER:
                command = "149>>20";
                break;
            case KeyEvent.KEYCODE_MENU:
                command = "149>>18";
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                command = "149>>23";
                break;
            default:
                break;
        }
        return command;
    }
}

/*
 * Opens a TCP connection to a TV on port 7766 and maps Android key codes to the short string codes
 * that target expects. connectDevice takes the host from a DeviceInfo, keeps it in host and hands
 * it to connectHost. connectHost opens the TCP socket and then sends one UDP datagram to the same
 * host and port. The socket stays in the public socket field for callers, while keyToCommand is
 * static and needs no connection.
 */
package com.torvizo.wkremote.client.connect;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TvConnector {
    public String host;
    public Socket socket;
    public PrintWriter writer = null;

    public final synchronized boolean connectHost(String host) {
        // The field is replaced before connecting, so after a failed attempt it holds a new,
        // unconnected socket rather than the previous one.
        socket = new Socket();
        try {
            // 连接服务端并设置超时时间3.5秒
            socket.connect(new InetSocketAddress(host, 7766), 3500);
        } catch (IOException e) {
            // Could not connect
            return false;
        }
        // Any failure in this block is swallowed: the datagram carrying the bytes of "auto" does
        // not change the result, which depends only on the TCP connect.
        try {
            DatagramSocket ds = new DatagramSocket();
            DatagramPacket dp = new DatagramPacket(new byte[0], 0, InetAddress.getByName(host), 7766);
            dp.setData("auto".getBytes());
            ds.send(dp);
        } catch (Exception e) {
            // Could not send
        }
        return socket.isConnected();
    }

    public final boolean connectDevice(DeviceInfo device) {
        if (device == null) return false;
        this.host = device.address.getHostAddress();
        // An empty address returns false without calling connectHost, but host has already been
        // overwritten.
        return (!TextUtils.isEmpty(host) && connectHost(host));
    }

    /**
     * Returns "" for any key not listed, so callers can use TextUtils.isEmpty to detect
     * unsupported keys; digit keys map to the same digit, e.g. KEYCODE_7 gives "7".
     */
    public static String keyToCommand(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "20";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "18";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "21";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "19";

            case KeyEvent.KEYCODE_HOME:
                return "65";
            case KeyEvent.KEYCODE_BACK:
                return "24";
            case KeyEvent.KEYCODE_VOLUME_UP:
                return "25";
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return "26";
            case KeyEvent.KEYCODE_MENU:
                return "17";
            case KeyEvent.KEYCODE_POWER:
                return "10";
            case KeyEvent.KEYCODE_0:
                return "0";
            case KeyEvent.KEYCODE_1:
                return "1";
            case KeyEvent.KEYCODE_2:
                return "2";
            case KeyEvent.KEYCODE_3:
                return "3";
            case KeyEvent.KEYCODE_4:
                return "4";
            case KeyEvent.KEYCODE_5:
                return "5";
            case KeyEvent.KEYCODE_6:
                return "6";
            case KeyEvent.KEYCODE_7:
                return "7";
            case KeyEvent.KEYCODE_8:
                return "8";
            case KeyEvent.KEYCODE_9:
                return "9";
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return "22";
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return "11";

            default:
                return "";
        }
    }

}

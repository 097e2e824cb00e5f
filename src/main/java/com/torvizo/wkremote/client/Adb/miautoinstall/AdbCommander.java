/*
 * Sends remote key presses to the box through a RemoteController chosen by protocol number, one
 * key event per press followed by a one-second sleep. The install threads build their menu walks
 * from these helpers and the key-code fields, so every press takes at least a second of the
 * calling thread's time.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.torvizo.wkremote.client.control.RemoteConnection;
import com.torvizo.wkremote.client.control.RemoteController;
import com.torvizo.wkremote.client.control.TvController;

public final class AdbCommander {

    // Android KeyEvent key codes
    final int keyHome = 3;

    final int keyBack = 4;

    final int keyRight = 22;

    final int keyCenter = 23;

    final int keyDown = 20;

    final int keyLeft = 21;

    public RemoteController connector;

    String ip = "";

    int protocol;

    /**
     * Protocols other than 5 or 6 leave connector null; pressHome then sends nothing, while the
     * other press methods need a non-null connector.
     */
    public AdbCommander(final String ip, final int protocolVersion) {
        this.ip = ip;
        this.protocol = protocolVersion;
        if (protocol == 5) {
            connector = new RemoteConnection();
        } else if (protocol == 6) {
            connector = new TvController();
        }
    }

    /**
     * An interrupted sleep is printed and swallowed, so the key sequence carries on.
     */
    public static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void pressHome(final int count) {
        for (int i = 0; i < count; i++) {
            if (connector != null) {
                connector.dispatchKey(keyHome);
                pause();
            }
        }
    }

    final void pressRight(final int count) {
        for (int i = 0; i < count; i++) {
            connector.dispatchKey(keyRight);
            pause();
        }
    }

    final void pressCenter() {
        for (int i = 0; i <= 0; i++) {
            connector.dispatchKey(keyCenter);
            pause();
        }
    }

    final void pressDown(final int count) {
        for (int i = 0; i < count; i++) {
            connector.dispatchKey(keyDown);
            pause();
        }
    }
}

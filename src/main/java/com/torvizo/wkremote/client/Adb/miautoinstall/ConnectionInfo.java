/*
 * Holds a box IP, a handler and an attempt count that starts at zero.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

public final class ConnectionInfo {

    int attempts = 0;

    String ip;

    Handler handler;

    public ConnectionInfo(final String ip, final Handler handler) {
        this.ip = ip;
        this.handler = handler;
    }

}

/*
 * Bundles what one install attempt needs: the activity handler, a connector picked by protocol 5
 * or 6 for the connection check, and an AdbCommander that builds its own connector for the key
 * walks.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

import com.torvizo.wkremote.client.control.RemoteConnection;
import com.torvizo.wkremote.client.control.RemoteController;
import com.torvizo.wkremote.client.control.TvController;

public final class InstallSession {

    private String ip;

    private int protocol;

    Handler handler;

    RemoteController connector;

    AdbCommander commander;

    private ConnectionInfo connectionInfo;

    public InstallSession(Handler handler, String ip,
            final int protocolVersion) {
        this.handler = handler;
        this.ip = ip;
        this.protocol = protocolVersion;
        // Any other protocol leaves connector null; ConnectCheckRunnable calls connect on it
        // without a check.
        if (protocol == 5) {
            connector = new RemoteConnection();
        } else if (protocol == 6) {
            connector = new TvController();
        }
        this.commander = new AdbCommander(this.ip, this.protocol);
        this.connectionInfo = new ConnectionInfo(this.ip, handler);
    }
}

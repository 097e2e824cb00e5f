/*
 * Writes one key's command text to a TcpController's socket on the controller's executor.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.connect.TvConnector;

import java.io.OutputStream;

final class TcpKeyTask implements Runnable {
    final TcpController controller;
    final int keyCode;

    TcpKeyTask(TcpController controller, int keyCode) {
        this.controller = controller;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        // Holding the controller's lock keeps close() from shutting the socket mid-write.
        synchronized (this.controller.lock) {
            TvConnector connector = this.controller.client;
            int keyCode = this.keyCode;
            // Nothing is sent when the socket is missing or not connected.
            if (!(connector.socket == null || !connector.socket.isConnected())) {
                try {
                    String command = TvConnector.keyToCommand(keyCode);
                    if (!TextUtils.isEmpty(command)) {
                        OutputStream os = connector.socket.getOutputStream();
                        // getBytes() uses the platform default charset.
                        os.write(command.getBytes());
                        os.flush();
                    }
                } catch (Exception e) {
                    // writing failed: reconnect to the last host
                    if (!TextUtils.isEmpty(connector.host)) {
                        // The key that failed is not resent after reconnecting.
                        connector.connectHost(connector.host);
                    }
                }
            }
        }
    }
}

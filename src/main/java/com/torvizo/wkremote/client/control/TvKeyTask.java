/*
 * Sends one key to a TvController's session as a ControlPacket, on the controller's executor.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.protocol.ControlPacket;
import com.torvizo.wkremote.client.protocol.TvConnection;

final class TvKeyTask implements Runnable {
    final TvController controller;
    final int keyCode;

    TvKeyTask(TvController controller, int keyCode) {
        this.controller = controller;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        // Runs under the controller's lock, so it cannot interleave with a heartbeat or with close
        // nulling the session.
        synchronized (this.controller.lock) {
            if (this.controller.session != null) {
                TvConnection conn = this.controller.session;
                int keyCode = this.keyCode;
                if (conn.socket != null) {
                    ControlPacket pkt = new ControlPacket();
                    pkt.keyCode = keyCode;
                    pkt.value = ControlPacket.Kind.FIRST;
                    // Takes the session id the connection holds now; the packet value is
                    // Kind.FIRST for every key.
                    pkt.session = conn.sessionId.get();
                    if (conn.sendBuffer(pkt.toByteBuffer())) {
                        return;
                    }
                }
                // sending failed: restart the connection
                conn.stopReadThread();
                // Reached with no socket or after a failed send; the key itself is not resent.
                conn.connect(conn.host);
            }
        }
    }
}

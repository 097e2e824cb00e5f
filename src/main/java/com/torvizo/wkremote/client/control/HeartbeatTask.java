/*
 * Keeps a TvController's session alive by sending a heartbeat buffer every 4 seconds under the
 * controller's lock while running stays true; TvController.connect submits it and close ends it by
 * clearing running.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.protocol.TvConnection;

final class HeartbeatTask implements Runnable {
    final TvController controller;

    HeartbeatTask(TvController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        while (this.controller.running) {
            synchronized (this.controller.lock) {
                if (this.controller.session != null) {
                    TvConnection connection = this.controller.session;
                    connection.sendBuffer(connection.buildHeartbeat());
                }
            }
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                this.controller.running = false;
                e.printStackTrace();
            }
        }
    }
}

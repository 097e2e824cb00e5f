/*
 * Owns at most one SocketWriter thread for a host and tracks its connection state, which the
 * writer reports through a StateHandler. connect starts a new writer unless the current one
 * already has a live socket to the same host. It returns this so callers can chain
 * waitForConnection, which polls state until the writer reports. disconnect stops the writer and
 * drops its pending keys.
 */
package com.torvizo.wkremote.client.stream;

import android.text.TextUtils;

import java.io.IOException;

public final class ConnectionManager {

    public SocketWriter client = null;

    public Integer state = SocketWriter.CONNECT_IDLE;

    public String host = "";

    private StateListener listener = new StateHandler(this);

    static int retryCount = 0;

    public final synchronized ConnectionManager connect(String toHost) {
        boolean bothLineMatched = client != null && !TextUtils.isEmpty(client.host) &&
                client.host.trim().equals(toHost);
        boolean needReconnect = !(bothLineMatched &&
                (client.socket != null && client.socket.isConnected() && !client.socket.isOutputShutdown()));
        if (needReconnect) {
            disconnect();
            state = SocketWriter.CONNECT_IDLE;
            host = toHost;
            try {
                client = new SocketWriter(host, listener);
                client.start();

            } catch (IOException e) {
                client = null;
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * Checks state at most 21 times with a 300 ms sleep after each check, so it gives up after
     * about 6.3 s; CONNECT_ERROR or CONNECT_FAILED returns false at once.
     */
    public final boolean waitForConnection() {
        int waitTimes = 0;
        while (waitTimes <= 20) {
            if (state != SocketWriter.CONNECT_IDLE) {
                synchronized (state) {
                    if (state != SocketWriter.CONNECT_IDLE) {
                        return state == SocketWriter.CONNECT_SUCCESS;

                    }
                }
            }
            waitTimes++;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void disconnect() {
        if (client != null) {
            SocketWriter writer = client;
            // Clearing the queue drops keys not yet sent, and the interrupt wakes a writer blocked
            // in queue.take.
            writer.running = false;
            writer.queue.clear();
            if (writer.isAlive()) {
                writer.interrupt();
            }

            client = null;
        }
    }

    public ConnectionManager() {
        super();
        // retryCount is static, so creating a manager resets the retry count that every manager
        // shares.
        retryCount = 0;
    }

    public interface StateListener {
        /**
         * Triggered on State Changed
         *
         * @param state (1: connected, 2: could not connect, -1: send failed)
         */
        void onStateChanged(int state);
    }
}

/*
 * Sends one HTTP GET to a prepared URL, waits only for the status code and then closes the
 * connection. startTime lets it time both the wait before running and the request itself.
 */
package com.torvizo.wkremote.client.control;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;

final class KeyEventGetTask implements Runnable {
    final RemoteConnection owner;
    final long startTime;
    final String url;

    KeyEventGetTask(RemoteConnection owner, long startTime, String url) {
        this.owner = owner;
        this.startTime = startTime;
        this.url = url;
    }

    @Override
    public final void run() {
        // Both times are measured on uptimeMillis from the same startTime, so afterExecute minus
        // beforeExecute is the request's own duration.
        long beforeExecute = SystemClock.uptimeMillis() - this.startTime;

        try {
            URL httpUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            // Reading the status is what sends the request and waits for the reply; the body is
            // never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
        }

        long afterExecute = SystemClock.uptimeMillis() - this.startTime;
        String.format("beforeExecute: %s, afterExecute: %s, http: %s", new Object[]{Long.valueOf(beforeExecute), Long.valueOf(afterExecute), Long.valueOf(afterExecute - beforeExecute)});
    }
}

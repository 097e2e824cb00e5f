package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.command.TvCommandSender;

final class HttpSendTask implements Runnable {
    final HttpConnection owner;
    final int keyCode;

    HttpSendTask(HttpConnection owner, int keyCode) {
        this.owner = owner;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        // Closed while this task waited: the client is gone and the key is dropped.
        TvCommandSender httpClient = this.owner.httpClient;
        if (httpClient != null) {
            httpClient.sendCommand(this.keyCode);
        }
    }
}

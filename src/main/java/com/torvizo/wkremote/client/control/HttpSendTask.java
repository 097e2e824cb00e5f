package com.torvizo.wkremote.client.control;

final class HttpSendTask implements Runnable {
    final HttpConnection owner;
    final int keyCode;

    HttpSendTask(HttpConnection owner, int keyCode) {
        this.owner = owner;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        this.owner.httpClient.sendCommand(this.keyCode);
    }
}

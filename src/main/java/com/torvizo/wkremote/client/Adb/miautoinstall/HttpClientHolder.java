package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;

/**
 * Holds one upload client shared by all uploads.
 */
public final class HttpClientHolder {

    static AsyncHttpClient httpClient;

    // Lazily creates the shared upload client.
    static AsyncHttpClient getHttpClient() {
        // Not synchronized; concurrent first calls could each create a client.
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setThreadPool(Executors.newFixedThreadPool(10));
            httpClient.setTimeout(0);
        }
        return httpClient;
    }
}

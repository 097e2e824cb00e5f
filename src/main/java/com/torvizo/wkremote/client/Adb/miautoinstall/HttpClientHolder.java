package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.b.a.a.b_2;

import java.util.concurrent.Executors;

/**
 * Holds one upload client shared by all uploads.
 */
public final class HttpClientHolder {

    static b_2 httpClient;

    // Lazily creates the shared upload client.
    static b_2 getHttpClient() {
        // Not synchronized; concurrent first calls could each create a client.
        if (httpClient == null) {
            httpClient = new b_2();
            httpClient.a = Executors.newFixedThreadPool(10);
            httpClient.a(0);
        }
        return httpClient;
    }
}

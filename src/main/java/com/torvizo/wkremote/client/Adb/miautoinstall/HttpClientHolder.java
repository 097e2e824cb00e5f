package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Context;
import android.content.res.AssetManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.InputStream;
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

    /**
     * Posts the bundled server.apk, as the multipart field "file", to the number the box at ip
     * shows; a missing asset throws IOException.
     */
    public static void upload(Context context, AsyncHttpClient client, String ip, String token,
            ResponseHandlerInterface handler) throws IOException {
        // The APK is read from assets as a stream, once from start to end by the upload.
        InputStream in = context.getAssets().open("server.apk", AssetManager.ACCESS_STREAMING);
        RequestParams params = new RequestParams();
        params.put("file", in, "server.apk");
        client.post(String.format("http://%s:6095/%s", ip, token), params, handler);
    }
}

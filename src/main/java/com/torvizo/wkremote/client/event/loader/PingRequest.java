/*
 * Sends a GET to the TV and posts a PingResult on the shared bus, with success true or false. A
 * static flag blocks new pings until the pending one answers.
 */
package com.torvizo.wkremote.client.event.loader;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.apache.http.Header;

/**
 * 向电视发送PING.
 */
public final class PingRequest extends AsyncHttpResponseHandler {
    // 请求进行中时忽略新的请求
    private static boolean requesting;

    public final void request(String url) {
        if (!requesting) {
            HttpClient2.getInstance().get(url, null, this);
            // The flag is static and cleared in both callbacks, so every instance waits for the
            // same pending request to finish.
            requesting = true;
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        requesting = false;
        EventBusHolder.getBus().post(new PingResult(true));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
            error) {
        requesting = false;
        EventBusHolder.getBus().post(new PingResult(false));
    }

    public static final class PingResult {
        public boolean success;

        PingResult(boolean success) {
            this.success = success;
        }
    }
}

/*
 * Sends a GET and reports the outcome as one of two integers chosen by the caller:
 * UrlResponseHandler posts a UrlResult holding success or failure.
 */
package com.torvizo.wkremote.client.event.loader;

import com.torvizo.http.HttpClient2;

public final class UrlRequest {
    int success;
    int failure;

    public UrlRequest(int success, int failure) {
        this.success = success;
        this.failure = failure;
    }

    public final void fetch(String url) {
        HttpClient2.getInstance().get(url, null, new UrlResponseHandler(this));
    }

    public static final class UrlResult {
        public int value;

        public UrlResult(int value) {
            this.value = value;
        }
    }
}

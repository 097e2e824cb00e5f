/*
 * Turns a text HTTP response into a UrlResult on the shared bus, taking the value from the owning
 * UrlRequest.
 */
package com.torvizo.wkremote.client.event.loader;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.apache.http.Header;

final class UrlResponseHandler extends TextHttpResponseHandler {
    final UrlRequest owner;

    UrlResponseHandler(UrlRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The status code and body are ignored; only which callback runs decides the posted value.
        EventBusHolder.getBus().post(new UrlRequest.UrlResult(owner.failure));
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        EventBusHolder.getBus().post(new UrlRequest.UrlResult(owner.success));
    }
}

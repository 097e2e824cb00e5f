package com.torvizo.wkremote.client.event.loader;

import com.b.a.a.ak;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.apache.http.Header;

final class UrlResponseHandler extends ak {
    final UrlRequest owner;

    UrlResponseHandler(UrlRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        EventBusHolder.getBus().c(new UrlRequest.UrlResult(owner.failure));
    }

    @Override
    public final void a(int statusCode, Header[] headers, String responseString) {
        EventBusHolder.getBus().c(new UrlRequest.UrlResult(owner.success));
    }
}

package com.torvizo.wkremote.client.install;

import com.b.a.a.g;

import org.apache.http.Header;

/**
 * Both callbacks are intentionally empty; the outcome of the session-check request is discarded.
 */
final class ResponseHandler extends g {

    final RemoteInstaller owner;

    ResponseHandler(RemoteInstaller installer) {
        owner = installer;
    }

    @Override
    public final void a(int i, Header[] headers, byte[] bytes) {
    }

    @Override
    public final void a(int i, Header[] headers, byte[] bytes, Throwable throwable) {
    }
}

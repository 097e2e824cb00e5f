/*
 * Receives the reply to the check-code session request sent by InstallListener; both the success
 * and failure callbacks do nothing, so the reply never affects the install flow.
 */
package com.torvizo.wkremote.client.install;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class ResponseHandler extends AsyncHttpResponseHandler {

    final RemoteInstaller owner;

    ResponseHandler(RemoteInstaller installer) {
        owner = installer;
    }

    @Override
    public final void onSuccess(int i, Header[] headers, byte[] bytes) {
    }

    @Override
    public final void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
    }
}

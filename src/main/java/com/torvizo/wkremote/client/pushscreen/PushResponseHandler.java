/*
 * Response handler for push requests that ignores both success and failure, so the activity gets
 * no feedback from those HTTP calls.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class PushResponseHandler extends TextHttpResponseHandler {
    final PushScreenMediaActivity activity;

    PushResponseHandler(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int i, Header[] headerArr, String str) {
    }

    @Override
    public final void onFailure(int i, Header[] headerArr, String str, Throwable th) {
    }
}

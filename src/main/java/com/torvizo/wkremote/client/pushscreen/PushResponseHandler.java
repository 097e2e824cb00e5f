package com.torvizo.wkremote.client.pushscreen;

import com.b.a.a.ak;

import org.apache.http.Header;

/**
 * Response to pushes. Both success and failure callbacks are deliberately ignored.
 */
final class PushResponseHandler extends ak {
    final PushScreenMediaActivity activity;

    PushResponseHandler(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int i, Header[] headerArr, String str) {
    }

    @Override
    public final void a(int i, Header[] headerArr, String str, Throwable th) {
    }
}

package com.torvizo.wkremote.client.pushscreen;

import com.b.a.a.ak;

import org.apache.http.Header;

/**
 * Slideshow push callback. Both the success and the failure result are ignored.
 */
final class SlideShowResponseHandler extends ak {
    final SlideShowActivity activity;

    SlideShowResponseHandler(SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int i, Header[] headerArr, String str) {
    }

    @Override
    public final void a(int i, Header[] headerArr, String str, Throwable th) {
    }
}

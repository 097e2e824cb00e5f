/*
 * Response handler holding a SlideShowActivity whose success and failure callbacks are both empty,
 * so replies and errors never reach the activity.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class SlideShowResponseHandler extends TextHttpResponseHandler {
    final SlideShowActivity activity;

    SlideShowResponseHandler(SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int i, Header[] headerArr, String str) {
    }

    @Override
    public final void onFailure(int i, Header[] headerArr, String str, Throwable th) {
    }
}

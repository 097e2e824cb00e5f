/*
 * Response handler that ignores both success and failure, with one shared EMPTY instance for
 * requests whose outcome is not read.
 */
package com.torvizo.wkremote.client.api;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public final class NullResponseHandler extends TextHttpResponseHandler {
	public static final NullResponseHandler EMPTY = new NullResponseHandler();
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable e) {
	}
}

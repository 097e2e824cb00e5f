package com.torvizo.wkremote.client.api;

import com.b.a.a.ak;

import org.apache.http.Header;

public final class NullResponseHandler extends ak {
	public static final NullResponseHandler EMPTY = new NullResponseHandler();
	@Override
	public void a(int statusCode, Header[] headers, String responseBody) {
	}
	@Override
	public void a(int statusCode, Header[] headers,
			String responseBody, Throwable e) {
	}
}

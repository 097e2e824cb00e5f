/*
 * Final ApiBase subclass built with a null context; its constructor is reachable only from this
 * package.
 */
package com.torvizo.wkremote.client.api;

public final class DefaultApi extends ApiBase {
	protected DefaultApi() {
		super(null);
	}
}

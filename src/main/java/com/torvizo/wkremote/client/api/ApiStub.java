/*
 * Declares an empty final class with no fields or methods.
 */
package com.torvizo.wkremote.client.api;

public final class ApiStub {
}

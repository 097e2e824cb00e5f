/*
 * A callback with one method that takes a single string argument.
 */
package com.torvizo.wkremote.client.device;

public interface TextCallback {
    void accept(String url);
}

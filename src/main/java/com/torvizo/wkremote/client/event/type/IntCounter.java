/*
 * Mutable integer holder starting at zero that callers update in place.
 */
package com.torvizo.wkremote.client.event.type;

/**
 * 用于简单计数
 */
public final class IntCounter {
    public int value = 0;
}

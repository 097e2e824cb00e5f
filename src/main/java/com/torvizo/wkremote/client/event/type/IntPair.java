/*
 * Holds two mutable integers that are passed together as one value.
 */
package com.torvizo.wkremote.client.event.type;

/**
 * 自定义IntPair，用于EventBus消息传输
 */
public final class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

/*
 * Lazily creates one Otto Bus on the first call and hands that same instance to every caller that
 * posts or registers.
 */
package com.torvizo.wkremote.client.event;

import com.squareup.otto.Bus;

/**
 * EventBus holder
 */
public final class EventBusHolder {
    private static Bus instance;

    /**
     * 获取EventBus
     */
    public static Bus getBus() {
        if (instance == null) {
            instance = new Bus();
        }
        return instance;
    }
}

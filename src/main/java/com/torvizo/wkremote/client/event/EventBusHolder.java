package com.torvizo.wkremote.client.event;

import com.e.b.b_2;

/**
 * EventBus holder
 */
public final class EventBusHolder {
    private static b_2 instance;

    /**
     * 获取EventBus
     */
    public static b_2 getBus() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }
}

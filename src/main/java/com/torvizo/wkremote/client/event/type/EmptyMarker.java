package com.torvizo.wkremote.client.event.type;

/**
 * 空消息，单纯用于EventBus的消息通知
 */
public final class EmptyMarker {

}

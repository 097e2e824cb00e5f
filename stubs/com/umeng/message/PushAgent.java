package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

/**
 * Stand-in for the Umeng push SDK's PushAgent (not served). Plain: it keeps the switch and the
 * handlers it is given and registers nowhere; nothing is pushed but what a run or a test hands
 * over with {@link #deliver} and {@link #click}.
 */
public class PushAgent {
    private static PushAgent instance;

    private boolean enabled;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** A message arrives, as the push service hands it on: to the message handler while push is on. */
    public void deliver(Context context, a_2 message) {
        if (enabled && messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, message);
        }
    }

    /** The user taps the message's notification: the notification-click handler takes it. */
    public void click(Context context, a_2 message) {
        if (notificationClickHandler != null) {
            notificationClickHandler.dealWithCustomAction(context, message);
        }
    }
}

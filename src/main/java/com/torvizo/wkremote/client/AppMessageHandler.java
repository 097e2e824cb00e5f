package com.torvizo.wkremote.client;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.a.a_2;

/**
 * Handles a custom push message: lights the message center's red point, then, on the main thread
 * as Toast needs, shows the message's text and opens the main screen.
 */
public class AppMessageHandler extends UmengMessageHandler {

    private final MyApp app;

    public AppMessageHandler(MyApp app) {
        this.app = app;
    }

    @Override
    public void dealWithCustomMessage(final Context context, a_2 message) {
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("message_center_redpoint", true).apply();
        final String text = TextUtils.join(" ", message.s.values());
        app.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MyApp.toastAndOpenMain(app, context, text);
            }
        });
    }
}

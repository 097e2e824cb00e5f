/*
 * Dispatches a notification tap to one destination by checking the extra keys in a fixed order.
 */
package com.torvizo.wkremote.client;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.a.a_2;

/**
 * Opens what a tapped push notification points at, by the key in its extras: "1" a web page,
 * "6" to "8" a tab of the main screen, "9" an app's details. The message center opens stored
 * messages the same way.
 */
public class AppNotificationClickHandler extends UmengNotificationClickHandler {

    private final MyApp app;

    public AppNotificationClickHandler(MyApp app) {
        this.app = app;
    }

    @Override
    public void dealWithCustomAction(Context context, a_2 message) {
        // Checked in KEYS order, so a message carrying both "1" and "7" opens the web page; one
        // with none of the keys does nothing.
        if (message.s.containsKey("1")) {
            MyApp.openWebsite(app, context, message);
        } else if (message.s.containsKey("6")) {
            // The tab openers need only the context, while openWebsite and openBaoming get the
            // whole message.
            app.openMainWithKey6(context);
        } else if (message.s.containsKey("7")) {
            app.openMainWithKey7(context);
        } else if (message.s.containsKey("8")) {
            app.openMainWithKey8(context);
        } else if (message.s.containsKey("9")) {
            MyApp.openBaoming(context, message);
        }
    }
}

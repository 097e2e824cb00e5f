/*
 * Turns each custom push message into a stored PushMessage plus UI signals. All work is posted to
 * the app's main handler, so the store, the preference write, the red-point event and the toast
 * happen in that order on one thread.
 */
package com.torvizo.wkremote.client;

import android.content.Context;

import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.a.a_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a custom push message: stores it unread for the message center, with what a tap opens
 * (the first of the extra keys "1" and "6" to "9", as JSON key and value), lights the message
 * center's and the drawer button's red points, then, on the main thread as Toast needs, shows the
 * message's text and opens the main screen.
 */
public class AppMessageHandler extends UmengMessageHandler {
    /**
     * Order matters: the first key present wins, the same priority AppNotificationClickHandler
     * uses, so a stored message opens what its notification would have.
     */
    static final String[] KEYS = {"1", "6", "7", "8", "9"};

    private final MyApp app;

    public AppMessageHandler(MyApp app) {
        this.app = app;
    }

    @Override
    public void dealWithCustomMessage(final Context context, final a_2 message) {
        app.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PushMessage stored = new PushMessage();
                stored.title = message.title;
                stored.content = message.text;
                stored.action = "NO";
                // Stored time is the moment of handling, in milliseconds.
                stored.date = System.currentTimeMillis();
                for (String key : KEYS) {
                    if (message.s.containsKey(key)) {
                        try {
                            // Example: a message with keys "7" and "9" stores
                            // {"key":"7","value":...} with the value under "7"; with no match,
                            // extra is left unset.
                            stored.extra = new JSONObject().put("key", key).put("value", message.s.get(key)).toString();
                        } catch (JSONException e) {
                            // a string key and value always go in
                        }
                        break;
                    }
                }
                // With messages turned off nothing is stored, but the red point, event and toast
                // still happen.
                if (app.messageEnabled.get()) {
                    stored.save();
                }
                app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                        .putBoolean("message_center_redpoint", true).apply();
                EventBusHolder.getBus().post(new PushMessage.RedPointEvent(true));
                MyApp.toastAndOpenMain(app, context, message.text);
            }
        });
    }
}

/*
 * Builds a RemoteViews notification whose five buttons each hold a broadcast PendingIntent
 * carrying one key code. It is posted under a fixed id, so start replaces any earlier copy and
 * stop cancels it. builder is shared with SpaceNotifier, so both notices use the same
 * low-importance channel.
 */
package com.torvizo.wkremote.client.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.torvizo.wkremote.client.R;

/**
 * The ongoing notification remote: left, OK, right and the two volume keys. Each button
 * broadcasts its key code, which KeyButtonReceiver sends to the TV.
 */
public final class NotifyHelper {
    static final String ACTION = "com.notifications.intent.action.dpadbuttonclick";
    static final String CHANNEL = "remote";
    static final int NOTIFY_ID = 2081;
    /**
     * BUTTON_IDS and KEY_CODES are parallel arrays: the button at index i sends the key code at
     * index i, so both must keep the same length and order.
     */
    static final int[] BUTTON_IDS = {R.id.notify_left, R.id.notify_center, R.id.notify_right,
            R.id.notify_volume_down, R.id.notify_volume_up};
    static final int[] KEY_CODES = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP};
    private static NotifyHelper instance;
    final Context context;

    private NotifyHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotifyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyHelper(context.getApplicationContext());
        }
        return instance;
    }

    public final void start() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_remote);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // setPackage limits the broadcast to this app; the key code travels in the KEY_CODE
            // extra.
            Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra("KEY_CODE", KEY_CODES[i]);
            // Using the key code as the request code keeps the five PendingIntents distinct.
            // Intents that differ only in extras match, so with one shared code
            // FLAG_UPDATE_CURRENT would make every button send the last key code.
            views.setOnClickPendingIntent(BUTTON_IDS[i], PendingIntent.getBroadcast(context, KEY_CODES[i], intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = builder(context);
        builder.setSmallIcon(R.drawable.wk_ic_launcher).setContent(views).setOngoing(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** A builder of the app's notifications, on its channel (made first where the system has channels). */
    static Notification.Builder builder(Context context) {
        // Creating a channel that already exists leaves its settings in place, so calling this
        // before every notification does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, context.getString(R.string.notify_channel_name),
                            NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, CHANNEL);
        }
        return new Notification.Builder(context);
    }

    public final void stop() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}

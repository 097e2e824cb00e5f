/*
 * A singleton whose check starts a version check. The response handler is one object shared by
 * every check: it parses the TV's comma-separated reply, stores the time of the check and posts
 * the low-space notice through NotifyHelper's builder. prefKey is never assigned in this class,
 * but it names the preference written on every complete reply.
 */
package com.torvizo.wkremote.client.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;

import org.apache.http.Header;

/**
 * The TV space notice. check() runs after the current TV box changes: when its TV server can clean
 * its cache (version 108), SpaceSwitchListener asks it for its device info ("usedMemory,
 * totalMemory,usedCache,totalCache") while the "switchspacetag" setting is on, at most once every
 * intervalDays days per box (the time is stored under prefKey). When less than a tenth of its space
 * is free, a notification says so; its "clear memory" opens the main screen, which cleans the
 * TV's cache.
 */
public final class SpaceNotifier {
    static final int NOTIFY_ID = 2110;
    private static SpaceNotifier instance;
    final Context context;
    String prefKey;
    int intervalDays = 1;

    final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            String[] numbers = responseString.trim().split(",");
            // A reply with fewer than four fields leaves the stored time unchanged, so it does not
            // count as a check.
            if (numbers.length < 4) {
                return;
            }
            context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                    .putLong(prefKey, System.currentTimeMillis()).apply();
            // Only the third and fourth fields, used and total cache, are read; the memory figures
            // are ignored.
            long used = Long.parseLong(numbers[2].trim());
            long total = Long.parseLong(numbers[3].trim());
            // Example: total 1000 and used 950 give 50*10 = 500 < 1000, so the notice is posted;
            // used 900 gives exactly 1000, which is not less, so exactly a tenth free posts
            // nothing. Multiplying avoids the rounding of integer division.
            if ((total - used) * 10 < total) {
                // Shifting by 20 divides by 1048576 and rounds down, giving freeMegabytes.
                notifySpace((total - used) >> 20);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }
    };

    private SpaceNotifier(Context context) {
        this.context = context;
    }

    public static synchronized SpaceNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new SpaceNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public final void check() {
        VersionChecker.getInstance().checkVersion(context, 108, null, R.string.cleancache_server_outdated_msg,
                R.string.cleancache_upgrade_msg, new SpaceSwitchListener(this));
    }

    final void notifySpace(long freeMegabytes) {
        Intent clean = new Intent(context, MainActivity2.class).putExtra("notification_clear_memory", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already
        // exists; this one intent serves both the tap and the clear action.
        PendingIntent cleanIntent = PendingIntent.getActivity(context, NOTIFY_ID, clean,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = NotifyHelper.builder(context);
        builder.setSmallIcon(R.drawable.wk_ic_launcher)
                .setContentTitle(context.getString(R.string.space_notice_title))
                .setContentText(context.getString(R.string.space_notice_text, freeMegabytes))
                .setContentIntent(cleanIntent)
                .addAction(0, context.getString(R.string.space_notice_clear), cleanIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }
}

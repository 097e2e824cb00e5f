/*
 * A singleton receiver kept on the application context and registered for screen-off broadcasts
 * only between enable and disable. The enabled flag makes both calls idempotent, so the receiver
 * is never unregistered while not registered, which would throw.
 */
package com.torvizo.wkremote.client.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * The lock-screen remote: while enabled, turning the screen off with a TV connected brings
 * ScreenLockControl up over the lock screen, so the TV is driven without unlocking the phone.
 */
public final class LockScreenManager extends BroadcastReceiver {
    private static LockScreenManager instance;
    final Context context;
    boolean enabled;

    private LockScreenManager(Context context) {
        this.context = context;
    }

    public static synchronized LockScreenManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding on to an activity.
            instance = new LockScreenManager(context.getApplicationContext());
        }
        return instance;
    }

    public final void enable() {
        if (!enabled) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            enabled = true;
        }
    }

    public final void disable() {
        if (enabled) {
            context.unregisterReceiver(this);
            enabled = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (RemoteClient.getDevice() != null) {
            // NEW_TASK is needed to start an activity from a context that is not an activity, such
            // as this receiver's.
            context.startActivity(new Intent(context, ScreenLockControl.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

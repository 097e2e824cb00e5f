/*
 * Tries the session's connector once off the main thread and reports the outcome to the activity
 * handler as MESSAGE_CONNECTED or MESSAGE_CONNECTION_EXCEPTION.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Message;

final class ConnectCheckRunnable implements Runnable {

    final InstallSession session;

    ConnectCheckRunnable(final InstallSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (session.connector.connect()) {
            // Message.obtain reuses a pooled message; only what is set, which the handler switches
            // on.
            Message m = Message.obtain();
            m.what = MiAutoInstallActivity.MESSAGE_CONNECTED;
            session.handler.sendMessage(m);
        } else {
            Message m = Message.obtain();
            m.what = MiAutoInstallActivity.MESSAGE_CONNECTION_EXCEPTION;
            session.handler.sendMessage(m);
        }
    }
}

/*
 * Runs the protocol-6 menu walk on a background thread, then asks the activity to start the ADB
 * install through MESSAGE_SHOW_INSTALL_PROMPT.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

final class ConfirmInstallThread extends Thread {

    final AdbCommander commander;

    final Handler handler;

    ConfirmInstallThread(final AdbCommander commander,
            final Handler handler) {
        super();
        this.commander = commander;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // This connects the commander's own connector, a separate instance from the one
        // ConnectCheckRunnable checked; if it fails no message is sent and the activity keeps its
        // progress view.
        if (commander.connector.connect()) {
            // 21 key presses at one second each plus four extra pauses make the walk take about 25
            // seconds.
            commander.pressHome(1);
            commander.pause();
            commander.pressHome(1);
            for (int i = 0; i <= 0; i++) {
                commander.connector.dispatchKey(commander.keyLeft);
                AdbCommander.pause();
            }
            commander.pressDown(3);
            commander.pressCenter();
            commander.pause();
            commander.pressRight(4);
            commander.pressCenter();
            commander.pause();
            commander.pressDown(7);
            commander.pressCenter();
            commander.pause();
            commander.pressRight(1);
            handler.sendEmptyMessage(MiAutoInstallActivity.MESSAGE_SHOW_INSTALL_PROMPT);
        }
    }
    
}

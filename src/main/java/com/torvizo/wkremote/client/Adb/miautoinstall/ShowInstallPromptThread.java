/*
 * Runs the protocol-5 menu walk on a background thread, then tells the activity to show the upload
 * dialog via MESSAGE_CONFIRM_INSTALL.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.os.Handler;

final class ShowInstallPromptThread extends Thread {

    final AdbCommander commander;

    final Handler handler;

    ShowInstallPromptThread(final AdbCommander commander,
            final Handler handler) {
        super();
        this.commander = commander;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // A failed connect sends no message, so the activity stays on its progress view.
        if (commander.connector.connect()) {
            renewSettingsData();
            handler.sendEmptyMessage(MiAutoInstallActivity.MESSAGE_CONFIRM_INSTALL);
        }
    }

    // Walks the device menus with a fixed sequence of key presses.
    private void renewSettingsData() {
        // 27 key presses at one second each, so the walk takes about 27 seconds before the message
        // is sent.
        commander.pressHome(2);
        commander.pressRight(2);
        commander.pressCenter();
        for (int i = 0; i < 5; i++) {
            commander.connector.dispatchKey(commander.keyBack);
            AdbCommander.pause();
        }
        commander.pressRight(2);
        commander.pressCenter();
        commander.pressRight(4);
        commander.pressRight(2);
        commander.pressCenter();
        commander.pressRight(6);
        commander.pressCenter();

    }
    
}

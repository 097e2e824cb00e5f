/*
 * Reports recognizer start-up failure: any non-zero init status posts MSG_INIT_FAILED to the
 * dialog handler held by SpeechManager.
 */
package com.torvizo.wkremote.client.voice;

import com.iflytek.cloud.InitListener;

final class SpeechInitListener implements InitListener {
    final SpeechManager manager;

    SpeechInitListener(SpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInit(final int status) {
        if (status != 0) {
            manager.handler.sendEmptyMessage(VoiceDialog.MSG_INIT_FAILED);
        }
    }
}

/*
 * Click listener that closes the given VoiceDialog through its dismiss(), which also cancels any
 * speech recognition still running.
 */
package com.torvizo.wkremote.client.voice;

import android.view.View;

final class DismissListener implements View.OnClickListener {

    final VoiceDialog dialog;

    DismissListener(VoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}

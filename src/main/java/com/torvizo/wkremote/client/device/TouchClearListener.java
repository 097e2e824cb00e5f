/*
 * Clears an octet field when a touch on it ends, and returns false so the normal touch handling,
 * such as focusing the field, still runs.
 */
package com.torvizo.wkremote.client.device;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class TouchClearListener implements View.OnTouchListener {
    final InputIpDialog dialog;

    TouchClearListener(InputIpDialog _t) {
        dialog = _t;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (MotionEvent.ACTION_UP == e.getAction()) {
            ((EditText) v).setText("");
        }
        return false;
    }
}

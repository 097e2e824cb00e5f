/*
 * Handles the notification's d-pad button broadcasts. For the dpadbuttonclick action, it reads
 * KEY_CODE and forwards it to ControllerManager. Only codes that have an entry in keyNames also
 * pass that name to f.a under the "NOTIFICATION_BUTTON_OPTIONS" label.
 */
package com.torvizo.wkremote.client.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.umeng.a.f;
import com.torvizo.wkremote.client.control.ControllerManager;

import java.util.HashMap;

public final class KeyButtonReceiver extends BroadcastReceiver {
    /**
     * Key codes whose clicks get a label. DPAD up and down have no entry, so their clicks are
     * forwarded but get no label.
     */
    public static HashMap<Integer, String> keyNames = new HashMap<Integer, String>();

    static {
        keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "KeyEvent.KEYCODE_DPAD_LEFT");
        keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "KeyEvent.KEYCODE_DPAD_RIGHT");
        keyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "KeyEvent.KEYCODE_DPAD_CENTER");
        keyNames.put(KeyEvent.KEYCODE_VOLUME_UP, "KeyEvent.KEYCODE_VOLUME_UP");
        keyNames.put(KeyEvent.KEYCODE_VOLUME_DOWN, "KeyEvent.KEYCODE_VOLUME_DOWN");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.notifications.intent.action.dpadbuttonclick")) {
            // A missing extra yields 0, and that 0 is still passed to handleKey.
            int keyCode = intent.getIntExtra("KEY_CODE", 0);
            ControllerManager.getInstance().handleKey(keyCode);
            if (keyNames.containsKey(keyCode)) {
                String name = keyNames.get(keyCode);
                // The map holds only non-empty names, so this check passes for every key found
                // above.
                if (!TextUtils.isEmpty(name)) {
                    f.a(context, "NOTIFICATION_BUTTON_OPTIONS", name);
                }
            }
        }
    }
}

/*
 * Turns taps on the lock screen's hardware-key buttons into remote key presses. When RemoteClient
 * has a device, the tapped view's id is mapped to a KeyEvent code, sent through
 * ScreenLockControl.sendKeyEvent, and a matching label is passed to f.a; a 50 ms vibration follows
 * if the "shakeback" preference is on (default true).
 */
package com.torvizo.wkremote.client.lockscreen;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class HardKeyClickListener implements View.OnClickListener {
    /**
     * Owning activity; it sends the key codes and serves as the Context for preferences and the
     * vibrator service.
     */
    final ScreenLockControl control;

    HardKeyClickListener(ScreenLockControl c) {
        control = c;
    }

    @Override
    public final void onClick(View v) {
        RemoteClient.getInstance();
        // With no device the tap is dropped completely: no key, no label and no vibration.
        if (RemoteClient.getDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.volume_up:
                control.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
                f.a(control, "screen_lock_dpad_volume_up");
                break;
            case R.id.volume_down:
                control.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
                f.a(control, "screen_lock_dpad_volume_down");

                break;
            case R.id.screen_lock_dapd_back:
                control.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                f.a(control, "screen_lock_dpad_back");
                break;
            case R.id.home:
                control.sendKeyEvent(KeyEvent.KEYCODE_HOME);
                f.a(control, "screen_lock_dpad_home");
                break;
            case R.id.menu:
                control.sendKeyEvent(KeyEvent.KEYCODE_MENU);
                f.a(control, "screen_lock_dpad_menu");
                break;
        }
        // This runs even when the id matched no case. For matched ids, sendKeyEvent has already
        // vibrated under the same preference.
        if (PrefUtil.getBoolean(control, "shakeback", true)) {
            Vibrator vibrator = (Vibrator) control.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                // A failure to vibrate is only logged, so the tap still counts.
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Handles the fixed keys of keyboard mode (volume down, volume up, home, menu and back) by sending
 * the matching Android key code through ControllerManager. It then vibrates if the "shakeback"
 * preference is on. While no device is connected, nothing happens, not even vibration.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class KeyboardKeysClickListener implements View.OnClickListener {
    final KeyboardInputFragment fragment;

    KeyboardKeysClickListener(KeyboardInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (RemoteClient.getInstance().getDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.volume_down:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                com.umeng.a.f.a(fragment.getActivity(), "dpad_volume_down");
                break;
            case R.id.volume_up:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_VOLUME_UP);
                com.umeng.a.f.a(fragment.getActivity(), "dpad_volume_up");
                break;
            case R.id.home:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_HOME);
                // With the "startappandintent" preference on (it defaults to off), home also
                // switches the host MainActivity2 to its fourth tab; the cast assumes that host
                // activity.
                if (PrefUtil.getBoolean(fragment.getActivity(), "startappandintent", false)) {
                    MainActivity2 activity = (MainActivity2) fragment.getActivity();
                    if (activity != null) {
                        activity.selectFourthTab();
                    }
                }
                com.umeng.a.f.a(fragment.getActivity(), "dpad_home");
                break;
            case R.id.menu:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_MENU);
                break;
            case R.id.back:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
                com.umeng.a.f.a(fragment.getActivity(), "dpad_back");
                break;
        }
        // Runs for every id that reaches this point, including ids that no case matches. The
        // vibrator service is looked up on each click rather than cached.
        if (PrefUtil.getBoolean(fragment.getActivity(), "shakeback", true)) {
            Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            try {
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

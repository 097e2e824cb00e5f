/*
 * Turns a tap on the MultiNavigationButton into one direction or center key, chosen from the
 * button's pressed flag, and then vibrates when "shakeback" is on.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.control.ControllerManager;

final class NavigatorClickListener implements View.OnClickListener {
    final KeyboardInputFragment fragment;

    NavigatorClickListener(KeyboardInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MultiNavigationButton button = (MultiNavigationButton) v;
        // Flags 1 to 5 map to up, down, left, right and center. Any other flag sends nothing but
        // still vibrates.
        switch (button.getPressedFlag()) {
            case 1:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case 2:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case 3:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case 4:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case 5:
                ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
        }

        if (PrefUtil.getBoolean(fragment.getActivity(), "shakeback", true)) {
            try {
                // Reuses the vibrator cached on the fragment, so this listener and
                // KeyboardInputFragment.onClick share one service lookup.
                if (fragment.vibrator == null) {
                    fragment.vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                }
                fragment.vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

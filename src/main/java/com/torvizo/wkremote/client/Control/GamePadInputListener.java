/*
 * Forwards gamepad view callbacks for the owning GamePadModeActivity to ControllerManager. The
 * two-argument callback sends a firmware key with its event type, and the one-argument callback
 * sends a plain key. Both vibrate when the "shakeback" preference is on, which is the default.
 * Both close the activity on the exit key instead of sending it.
 */
package com.torvizo.wkremote.client.Control;

import com.torvizo.wkremote.client.Control.gamepad.GamePadView;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.control.ControllerManager;

final class GamePadInputListener implements GamePadView.PadKeyCallback {

    final GamePadModeActivity activity;

    GamePadInputListener(GamePadModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyEvent(int key, int type) {
        // Vibration is skipped for type 2 and for a repeat of activity.flag, which holds the last
        // key forwarded here.
        if (type != 2 && activity.flag != key) {
            if (PrefUtil.getBoolean(activity, "shakeback", true)) {

                try {
                    activity.getVibrator().vibrate(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 69905 is the exit key of the pad
        if (key == 69905) {
            activity.finish();
        } else if (key != 0) {
            ControllerManager.getInstance().sendKeyForFirmware(key, type);
            activity.flag = key;
            // Removing before reposting keeps a single pending run of activity.runnable, 250 ms
            // after the latest forwarded key. A zero key changes neither the flag nor the timer.
            activity.handler.removeCallbacks(activity.runnable);
            activity.handler.postDelayed(activity.runnable, 250);
        }
    }

    @Override
    public final void onKeyEvent(int key) {
        if (PrefUtil.getBoolean(activity, "shakeback", true)) {

            try {
                activity.getVibrator().vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (key == 69905) {
            activity.finish();
        } else {
            ControllerManager.getInstance().handleKey(key);
        }
    }
}

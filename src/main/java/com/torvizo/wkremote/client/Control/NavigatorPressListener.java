/*
 * Sends press and release events from a MultiNavigationButton through FloatDpadController.sendKey.
 * It uses event type 1 when a part of the pad goes down and type 2 when it comes up. Flags 1 to 5
 * select up, down, left, right and center, the same mapping as KeyboardInputFragment, and other
 * flags send nothing.
 */
package com.torvizo.wkremote.client.Control;

import android.view.KeyEvent;

final class NavigatorPressListener implements MultiNavigationButton.PressListener {
    final FloatDpadController dpad;

    NavigatorPressListener(FloatDpadController dpad) {
        this.dpad = dpad;
    }

    @Override
    public final void onNavigatorDown(int buttonFlag) {
        // Example: flag 3 on press sends DPAD_LEFT with type 1, and the matching release sends
        // DPAD_LEFT with type 2.
        switch (buttonFlag) {
            case 1:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_UP, 1);
                break;
            case 2:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_DOWN, 1);
                break;
            case 3:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_LEFT, 1);
                break;
            case 4:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                break;
            case 5:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                break;
        }
    }

    @Override
    public final void onNavigatorUp(int buttonFlag) {
        switch (buttonFlag) {
            case 1:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_UP, 2);
                break;
            case 2:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_DOWN, 2);
                break;
            case 3:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_LEFT, 2);
                break;
            case 4:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
                break;
            case 5:
                FloatDpadController.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, 2);
                break;
        }
    }
}

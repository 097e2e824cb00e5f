/*
 * Base class for the protocol-specific TV controllers that ControllerManager installs. dispatchKey
 * sends keys the subclass supports through its own background path and hands every other key to
 * RemoteClient.sendVolume. ControllerManager calls connect() from AsyncTask background threads and
 * close() before swapping controllers.
 */
package com.torvizo.wkremote.client.control;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

public abstract class RemoteController {

    public static final class KeyAction {
        public static final int PRESS = 1;
        public static final int DOWN = 2;
        public static final int UP = 3;
        private static final int[] VALUES = {PRESS, DOWN, UP};

        protected KeyAction() {
        }
    }

    public static final class MouseButton {
        public static final int LEFT = 1;
    }

    protected abstract void sendKeyInBackground(int keyCode);

    protected abstract boolean supportsKey(int keyCode);

    /**
     * Being final, this keeps the split for every subclass, which chooses its keys only through
     * supportsKey.
     */
    public final void dispatchKey(int keyCode) {
        if (supportsKey(keyCode)) {
            sendKeyInBackground(keyCode);
        } else {
            RemoteClient.getInstance().sendVolume(keyCode);
        }
    }

    public abstract boolean connect();

    public abstract boolean needsReconnect(DeviceInfo deviceInfo);

    public abstract void stopControl();

    public abstract void close();

    public abstract void sendKey(int keyCode, int keyAction);

    public abstract void sendMotion(float x, float y, int pointerAction);

    /**
     * A tap on the touch mouse selects what the cursor is on, as the pad's center key does.
     */
    public void click() {
        dispatchKey(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
    }
}

/*
 * Picks a VideoControl implementation for the connected device and forwards start, pause, resume
 * and stop to it. start looks up the device name in PlayerChangeNotifier.typeByPackage: dsm
 * selects DsmVideoControl, tuzi only records the source, and other values change nothing. pause
 * and resume reach a delegate only after start has set one.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;

public class VideoControlManager implements VideoControl {
    private static VideoControlManager instance = null;
    private VideoControl delegate;
    private String source;

    /**
     * Lazily creates the single instance with double-checked locking.
     */
    public static VideoControlManager getInstance() {
        if (instance == null) {
            synchronized (VideoControlManager.class) {
                if (instance == null) {
                    instance = new VideoControlManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final void start(Context context) {
        // Control is skipped when the context is null or the VIDEO_CONTROL_USABLE config value is
        // not 1; the default is 1, so an unset value allows control.
        if (context != null && ClickStats.getConfigInt(context, "VIDEO_CONTROL_USABLE", 1) == 1) {
            String deviceName = DeviceNameStore.getInstance().deviceName;
            String src = PlayerChangeNotifier.typeByPackage.get(deviceName);
            if (!TextUtils.isEmpty(src)) {
                if (src.equals("dsm")) {
                    delegate = DsmVideoControl.getInstance();
                } else if (src.equals("tuzi")) {
                    source = "tuzi";
                }
                if (delegate != null) {
                    delegate.start(context);
                }
            }
        }
    }

    @Override
    public final void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public final void resume() {
        if (delegate != null) {
            delegate.resume();
        }
    }

    @Override
    public final void stop() {
        EventBusHolder.getBus().unregister(this);
        if (delegate != null) {
            delegate.stop();
        }
        // Clearing both fields means pause and resume do nothing until start selects a delegate
        // again.
        delegate = null;
        source = "";
    }
}

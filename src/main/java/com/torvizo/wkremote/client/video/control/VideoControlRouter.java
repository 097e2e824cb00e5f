/*
 * Routes player commands (pause, play, volume, seek and generic commands) to a
 * PlayerChangeNotifier chosen from the connected device's source type. start records that source
 * in sourceKey and, for dsm, selects HttpPlayerControl. Each command, and getMaxVolume, first
 * passes isAvailable, which re-reads the device's current source and requires it to match
 * sourceKey. Once the device maps to another source, commands stop reaching the delegate.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;

public class VideoControlRouter extends PlayerChangeNotifier {
    private static VideoControlRouter instance = null;
    /**
     * Set by start only when a non-empty source is found; cleared by stop.
     */
    protected boolean enabled;
    protected String sourceKey;
    private PlayerChangeNotifier delegate;

    public static VideoControlRouter getInstance() {
        if (instance == null) {
            synchronized (VideoControlRouter.class) {
                if (instance == null) {
                    instance = new VideoControlRouter();
                }
            }
        }
        return instance;
    }

    public final void start(Context context) {
        // enabled is cleared first, so a disabled config or unknown device leaves the router
        // unavailable even after an earlier successful start.
        enabled = false;
        if (ClickStats.getConfigInt(context, "VIDEO_CONTROL_USABLE", 1) == 1) {
            String deviceName = DeviceNameStore.getInstance().deviceName;
            String src = typeByPackage.get(deviceName);
            if (!TextUtils.isEmpty(src)) {
                sourceKey = src;
                if (src.equals("dsm")) {
                    delegate = HttpPlayerControl.getInstance();
                } else if (src.equals("tuzi")) {
                }
                // Any non-empty source enables the router, while only dsm assigns a delegate here.
                enabled = true;
            }
        }
    }

    /**
     * delegate stays assigned, but isAvailable returns false until start runs again, so commands
     * do not reach it.
     */
    public final void stop() {
        enabled = false;
        sourceKey = null;
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Example: start with device source dsm sets sourceKey to dsm; if the device name later maps
     * to tuzi or to nothing, this returns false.
     */
    private boolean isAvailable() {
        if (!enabled) {
            return false;
        }
        String deviceName = DeviceNameStore.getInstance().deviceName;
        String sourceName = typeByPackage.get(deviceName);
        return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceKey)
                && sourceName.equals(sourceKey);
    }

    @Override
    public final void pause(VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.pause(volumeChangeListener);
        }
    }

    @Override
    public final void play(VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.play(volumeChangeListener);
        }
    }

    @Override
    public final void setVolume(int index, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.setVolume(index, volumeChangeListener);
        }
    }

    @Override
    public final void seek(int index, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.seek(index, volumeChangeListener);
        }
    }

    @Override
    public final void sendCommand(Object obj, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.sendCommand(obj, volumeChangeListener);
        }
    }

    @Override
    public final int getMaxVolume() {
        // Reports 0 while unavailable, instead of the delegate's maximum.
        return (delegate == null || !isAvailable()) ? 0 : delegate.getMaxVolume();
    }
}

package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;

/**
 * Singleton that forwards volume-listener registration to a per-source notifier. Calls pass
 * through only while the device's current source still matches the one captured at start.
 */
public class VideoControlRouter extends PlayerChangeNotifier {
    private static VideoControlRouter instance = null;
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
        // Reset first, so a disabled config or an unknown source leaves the router inactive.
        enabled = false;
        if (ClickStats.getConfigInt(context, "VIDEO_CONTROL_USABLE", 1) == 1) {
            String deviceName = DeviceNameStore.getInstance().deviceName;
            String src = sources.get(deviceName);
            if (!TextUtils.isEmpty(src)) {
                // The source is captured here. isAvailable later compares it against the live
                // mapping, so a device switching source stops forwarding.
                sourceKey = src;
                if (src.equals("dsm")) {
                    delegate = ConfirmDialog.getInstance();
                } else if (src.equals("tuzi")) {
                }
                // Becomes true for any non-empty source, including "tuzi", which sets no delegate.
                // The delegate null checks below cover that case.
                enabled = true;
            }
        }
    }

    public final void stop() {
        enabled = false;
        sourceKey = null;
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * True only when started and the device's current source is non-empty and equal to the
     * captured key.
     */
    private boolean isAvailable() {
        if (!enabled) {
            return false;
        }
        String deviceName = DeviceNameStore.getInstance().deviceName;
        String sourceName = sources.get(deviceName);
        return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceKey)
                && sourceName.equals(sourceKey);
    }

    @Override
    public final void register(VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.register(volumeChangeListener);
        }
    }

    @Override
    public final void unregister(VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.unregister(volumeChangeListener);
        }
    }

    @Override
    public final void registerAt(int index, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.registerAt(index, volumeChangeListener);
        }
    }

    @Override
    public final void unregisterAt(int index, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.unregisterAt(index, volumeChangeListener);
        }
    }

    @Override
    public final void registerFor(Object obj, VolumeChangeListener volumeChangeListener) {
        if (delegate != null && isAvailable()) {
            delegate.registerFor(obj, volumeChangeListener);
        }
    }

    @Override
    public final int getCount() {
        // Reports 0 while unavailable, instead of the delegate's count.
        return (delegate == null || !isAvailable()) ? 0 : delegate.getCount();
    }
}

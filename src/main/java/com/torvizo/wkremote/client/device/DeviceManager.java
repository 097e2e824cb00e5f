/*
 * A lazily created singleton holding one mutable DeviceInfo reference. setDevice and add both
 * overwrite it. getDeviceAddress copies the field into a local first, so the null check and the
 * address read use the same reference even if another thread replaces the device in between.
 */
package com.torvizo.wkremote.client.device;

import java.net.InetAddress;

/**
 * Holds the current device: RemoteClient, ControllerManager and the device list read and set it
 * here.
 */
public final class DeviceManager {
    private static DeviceManager instance;

    public DeviceInfo device;

    /**
     * Synchronized so that two first callers cannot each create their own instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /**
     * Chosen from the device list: it becomes the current device.
     */
    public void add(DeviceInfo device) {
        setDevice(device);
    }

    /**
     * Address of the current device, null while none is set.
     */
    public InetAddress getDeviceAddress() {
        DeviceInfo current = this.device;
        return current == null ? null : current.address;
    }
}

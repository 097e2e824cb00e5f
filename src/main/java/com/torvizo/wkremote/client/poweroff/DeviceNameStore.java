/*
 * Holds one process-wide pair of strings, a name and its label, in a lazily created singleton that
 * callers fill through put and read through the public fields.
 */
package com.torvizo.wkremote.client.poweroff;

/**
 * Name the current TV reported last (UDP 2099), with the text sent along with it; the video
 * control looks its player source up by deviceName. A device change clears both.
 */
public final class DeviceNameStore {
    private static DeviceNameStore instance;

    public String deviceName;
    public String deviceLabel;

    /**
     * Synchronized on the class so concurrent first calls create only one instance, but the fields
     * themselves are written and read without that lock.
     */
    public static synchronized DeviceNameStore getInstance() {
        if (instance == null) {
            instance = new DeviceNameStore();
        }
        return instance;
    }

    public void put(String name, String label) {
        this.deviceName = name;
        this.deviceLabel = label;
    }
}

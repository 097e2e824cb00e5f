/*
 * Mutable record of one discovered or saved device: its address and port, a numeric type that
 * other code switches on, a protocol version, an optional detail object, a label and a selection
 * flag.
 */
package com.torvizo.wkremote.client.device;

import java.net.InetAddress;

public final class DeviceInfo {
    public String name;
    public InetAddress address;
    public int port;
    // 0   -> default
    // 30  -> server that sends no version tag
    // 38+ -> server that sends a detail payload
    public int version;
    public com.torvizo.protocol.message.detail.DeviceDetail detail; // Use this for extra data from server
    public String label;
    public boolean selected;
    public int type = 1;

    public DeviceInfo() {
    }

    /**
     * These are the defaults used by fromAddress: port 12104, type 1, version 0, and an empty name
     * and label.
     */
    private DeviceInfo(InetAddress ip) {
        name = "";
        address = ip;
        port = 12104;
        type = 1;
        version = 0;
        detail = null;
        label = "";
        selected = false;
    }

    /**
     * Every field is copied by assignment, so address and detail end up shared with o rather than
     * duplicated.
     */
    public final void copyFrom(DeviceInfo o) {
        this.name = o.name;
        this.address = o.address;
        this.port = o.port;
        this.type = o.type;
        this.version = o.version;
        this.detail = o.detail;
        this.label = o.label;
        this.selected = o.selected;
    }

    public static DeviceInfo fromAddress(InetAddress addr) {
        return new DeviceInfo(addr);
    }
}

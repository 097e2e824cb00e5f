/*
 * Builds a DeviceInfo from a received packet, taking the packet's address and port, type 1, a
 * version from arg2 and a name from the packet data.
 */
package com.torvizo.wkremote.client.device;

import com.torvizo.core.protocol.Packet;

import java.nio.charset.Charset;

public final class DeviceParser {
    public static DeviceInfo parse(Packet packet) {
        DeviceInfo device = DeviceInfo.fromAddress(packet.address);
        device.port = packet.port;
        device.type = 1;

        // When the upper 16 bits of arg2 hold 1321, the version is the low 8 bits; otherwise it is
        // 30. For example, arg2 = 86573096 (1321 << 16 | 40) gives version 40.
        if (packet.arg2 >> 16 == 1321) {
            device.version = packet.arg2 & 0xFF;
        } else {
            device.version = 30;
        }
        // Empty data leaves the name as the empty string set by fromAddress. For version 38 and up
        // the data is parsed as a DeviceDetail; older data is read as a UTF-8 name.
        if (packet.length > 0) {
            if (device.version >= 38) {
                com.torvizo.protocol.message.detail.DeviceDetail detail =
                        com.torvizo.protocol.message.detail.DeviceDetail.parse(packet.data);
                device.name = detail.name;
                device.detail = detail;
                detail.toString();
            } else {
                device.name = new String(packet.data, Charset.forName("UTF-8"));
            }
        }
        return device;
    }
}

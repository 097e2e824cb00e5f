/*
 * Decodes the device-description payload field by field through one shared buffer cursor, each
 * read starting where the last stopped. Short or malformed input never throws here; it leaves
 * fields null instead.
 */
package com.torvizo.protocol.message.detail;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Device description in the 2080/2098 payload of servers from version 38 on: six texts, each a
 * big-endian int length followed by that many UTF-8 bytes, in the order name, model, brand,
 * module, primaryId, secondaryId (the same framing as the 2099 payload). Texts past the end of the
 * payload stay null.
 */
public final class DeviceDetail {
    public String name;
    public String model;
    public String brand;
    public String module;
    public String primaryId;
    public String secondaryId;

    public static DeviceDetail parse(byte[] payload) {
        DeviceDetail detail = new DeviceDetail();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        detail.name = readText(buffer);
        detail.model = readText(buffer);
        detail.brand = readText(buffer);
        detail.module = readText(buffer);
        detail.primaryId = readText(buffer);
        detail.secondaryId = readText(buffer);
        return detail;
    }

    private static String readText(ByteBuffer buffer) {
        // Fewer than 4 bytes left means the payload has ended, so shorter payloads leave the later
        // fields null.
        if (buffer.remaining() < 4) {
            return null;
        }
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining()) {
            // A bad length moves the cursor to the end, so every later field is null too rather
            // than read from a misaligned position. Example: model claims 50 bytes with 20 left,
            // so model through secondaryId stay null.
            buffer.position(buffer.limit());
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return "DeviceDetail{name=" + name + ", model=" + model + ", brand=" + brand + ", module=" + module
                + ", primaryId=" + primaryId + ", secondaryId=" + secondaryId + "}";
    }
}

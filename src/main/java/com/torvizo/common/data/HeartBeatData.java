/*
 * Decodes the heartbeat payload into a plain value object; callers get either a filled instance or
 * null, never a partial one.
 */
package com.torvizo.common.data;

import java.nio.ByteBuffer;

/**
 * Payload of the 2103 heartbeat: three big-endian ints, the server version, the memory in use and
 * the total memory.
 */
public final class HeartBeatData {
    public int version;
    public int memory;
    public int totalMemory;

    /**
     * Returns null when the payload is missing or shorter than the three ints.
     */
    public static HeartBeatData fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 12) {
            return null;
        }
        // ByteBuffer reads big-endian by default; bytes past the first 12 are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        HeartBeatData data = new HeartBeatData();
        data.version = buffer.getInt();
        data.memory = buffer.getInt();
        data.totalMemory = buffer.getInt();
        return data;
    }
}

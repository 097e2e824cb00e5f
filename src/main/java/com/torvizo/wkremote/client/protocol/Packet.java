/*
 * Base of all protocol messages: each subclass supplies a body and its byte length, and
 * toByteBuffer frames the body behind a 16-byte header. TvConnection replaces the default session
 * with the id assigned by the server before it builds heartbeats.
 */
package com.torvizo.wkremote.client.protocol;

import java.nio.ByteBuffer;

public abstract class Packet {

    private static final int MAGIC         = 130311;

    public int session = -130324;
    private int type = 9999;
    Packet(int type) {
        this.type = type;
    }

    public abstract void writeBody(ByteBuffer buffer);

    public abstract int bodyLength();

    public abstract void prepareBody();

    // Header: magic, session, type, total length; then the body
    public final ByteBuffer toByteBuffer() {
        prepareBody();

        // l is the whole frame including the header, so a HeartbeatPacket is 16 + 4 = 20 bytes.
        // The buffer is sized exactly, so writeBody must put exactly bodyLength bytes, and the
        // returned buffer's position is left at its end.
        final int l = 4 * 4 + bodyLength();
        ByteBuffer buffer = ByteBuffer.allocate(l);
        buffer.putInt(MAGIC);
        buffer.putInt(session);
        buffer.putInt(type);
        buffer.putInt(l);
        writeBody(buffer);
        return buffer;
    }
}

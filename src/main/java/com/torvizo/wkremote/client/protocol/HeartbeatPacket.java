/*
 * A Packet of type 10200 whose 4-byte body is the sequence number that TvConnection.buildHeartbeat
 * assigns.
 */
package com.torvizo.wkremote.client.protocol;

import java.nio.ByteBuffer;

public final class HeartbeatPacket extends Packet {
	public HeartbeatPacket() {
		super(10200);
	}

	public int sequence;

	@Override
	public final void writeBody(ByteBuffer buffer) {
		buffer.putInt(sequence);
	}

	@Override
	public final int bodyLength() {
		return 4;
	}

	@Override
	public final void prepareBody() {
	}
}

/*
 * A Packet of type 10500 whose 8-byte body is keyCode followed by value minus one, each as a
 * big-endian int. For value 2, the second int written is 1.
 */
package com.torvizo.wkremote.client.protocol;

import java.nio.ByteBuffer;

public final class ControlPacket extends Packet {
	public ControlPacket() {
		super(10500);
	}

	public static final class Kind {

		public static final int FIRST = 1, SECOND = 2, THIRD = 3;

		private static final int[] VALUES = new int[] { FIRST, SECOND, THIRD };

		protected Kind() {
		}
	}

	public int keyCode;
	public int value;

	@Override
	public final void writeBody(ByteBuffer buffer) {
		buffer.putInt(keyCode);
		buffer.putInt(value - 1);
	}

	@Override
	public final int bodyLength() {
		return 8;
	}

	@Override
	public final void prepareBody() {
	}
}

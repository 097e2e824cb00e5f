/*
 * Describes one datagram of the remote protocol and recycles Packet objects through a singly
 * linked free list so frequent sends allocate less.
 */
package com.torvizo.core.protocol;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * UDP 报文：六个大端 int（47123、20120222、type、arg1、arg2、length）后跟 length 字节数据。
 * RemoteClient 自己写出报文，发送后把对象清空放回对象池。
 */
public final class Packet {
	/**
	 * Guards pool, poolSize and the next links of pooled packets.
	 */
	public static final Object poolLock = new Object();
	public static Packet pool;
	public static int poolSize;
	public Packet next;

	public InetAddress address;
	public int port;
	public int type;
	public int arg1;
	public int arg2;
	public int length;
	public byte[] data;

	public Packet(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	/**
	 * 优先从对象池取出一个包
	 */
	public static Packet obtain(InetAddress address, int port) {
		synchronized (poolLock) {
			Packet p = pool;
			if (p != null) {
				// Pops the list head; fields other than address and port keep whatever the packet
				// held when it was put back.
				pool = p.next;
				p.next = null;
				poolSize--;
				p.address = address;
				p.port = port;
				return p;
			}
		}
		// Allocation happens outside the lock when the list is empty.
		return new Packet(address, port);
	}

	/**
	 * Reads one datagram; bytes may be longer than the packet (the whole receive buffer). Returns
	 * null when the magic words do not match or length runs past the bytes. The data is copied,
	 * since the receive buffer is reused.
	 */
	public static Packet parse(InetAddress address, int port, byte[] bytes) {
		if (bytes == null || bytes.length < 24) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// Both magic ints must match, in this order, or the datagram is dropped.
		if (buffer.getInt() != 47123 || buffer.getInt() != 20120222) {
			return null;
		}
		// Parsed packets are always newly allocated, never taken from the pool.
		Packet p = new Packet(address, port);
		p.type = buffer.getInt();
		p.arg1 = buffer.getInt();
		p.arg2 = buffer.getInt();
		p.length = buffer.getInt();
		// Example: a 30-byte buffer leaves 6 bytes after the 24-byte header, so length 6 is
		// accepted and length 7 returns null.
		if (p.length < 0 || p.length > buffer.remaining()) {
			return null;
		}
		p.data = new byte[p.length];
		buffer.get(p.data);
		return p;
	}
}

/*
 * Public runnable that holds one packet and passes it to the client's send method when executed.
 */
package com.torvizo.wkremote.client.discovery;

import com.torvizo.core.protocol.Packet;

public final class PacketSendRunnable implements Runnable {
	final RemoteClient owner;
	final Packet packet;

	public PacketSendRunnable(RemoteClient owner, Packet p) {
		this.owner = owner;
		packet = p;
	}

	@Override
	final public void run() {
		owner.send(packet);
	}
}

/*
 * Holds one packet and passes it to the client's send when run, so a Handler can send it later.
 */
package com.torvizo.wkremote.client.discovery;

import com.torvizo.core.protocol.Packet;

final class DelayedSendRunnable implements Runnable {
	final RemoteClient owner;
	final Packet packet;

	DelayedSendRunnable(RemoteClient owner, Packet p) {
		this.owner = owner;
		packet = p;
	}

	@Override
	final public void run() {
		owner.send(packet);
	}
}

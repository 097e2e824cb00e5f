/*
 * Sends two stored packets through the client, first then second, when run, so one delayed post
 * delivers both.
 */
package com.torvizo.wkremote.client.discovery;

import com.torvizo.core.protocol.Packet;

final class DoubleSendRunnable implements Runnable {
	final RemoteClient owner;
	final Packet first;
	final Packet second;

	DoubleSendRunnable(RemoteClient owner, Packet first, Packet second) {
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	final public void run() {
		owner.send(first);
		owner.send(second);
	}
}

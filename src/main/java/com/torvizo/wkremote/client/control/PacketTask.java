package com.torvizo.wkremote.client.control;

final class PacketTask implements Runnable {
    final RemoteConnection owner;
    final int keyCode;

    PacketTask(RemoteConnection owner, int keyCode) {
        this.owner = owner;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        boolean success;

        synchronized (this.owner.socketLock) {
            success = this.owner.sendPacket(this.keyCode);
        }

        if (!success) {
            this.owner.close();
            this.owner.connectSocket();
        }
    }
}

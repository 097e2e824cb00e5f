package com.torvizo.wkremote.client.control2;

final class CommandTask implements Runnable {

    final RemoteController owner;

    CommandTask(RemoteController target, int keyCode) {
        owner = target;
        keycode = keyCode;
    }

    final int keycode;

    @Override
    public final void run() {
        // Closed while this task waited: the sender is gone and the key is dropped.
        CommandSender sender = owner.sender;
        if (sender != null) {
            sender.sendCommand(keycode);
        }
    }
}

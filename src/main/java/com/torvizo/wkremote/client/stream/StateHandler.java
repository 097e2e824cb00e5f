/*
 * Copies each state a SocketWriter reports into its ConnectionManager, and on CONNECT_FAILED asks
 * the manager to connect again to the same host.
 */
package com.torvizo.wkremote.client.stream;

final class StateHandler implements ConnectionManager.StateListener {

    final ConnectionManager manager;

    StateHandler(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStateChanged(int state) {
        switch (state) {
            case SocketWriter.CONNECT_SUCCESS:
                manager.state = SocketWriter.CONNECT_SUCCESS;
                break;
            case SocketWriter.CONNECT_ERROR:
                manager.state = SocketWriter.CONNECT_ERROR;
                break;
            case SocketWriter.CONNECT_FAILED:
                manager.state = SocketWriter.CONNECT_FAILED;
                // Retries stop once the static counter reaches 4, until a new ConnectionManager
                // resets it; connect keeps the current writer if its socket still looks live.
                if (ConnectionManager.retryCount < 4) {
                    manager.connect(manager.host);
                    ConnectionManager.retryCount++;
                }
                break;
            default:
                break;
        }
    }
}

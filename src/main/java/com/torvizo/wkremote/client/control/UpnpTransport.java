package com.torvizo.wkremote.client.control;

/**
 * Stand-in for the Haier ("haier") controller: the first commit carries no part of that vendor's key
 * protocol, so it cannot connect. Detection passes over it and a stored choice of it falls back to
 * the idle PacketTransport; keys set on it go the app's own UDP way.
 */
public class UpnpTransport extends PacketTransport {

    @Override
    public boolean connect() {
        return false;
    }
}

package com.torvizo.wkremote.client.api;

/**
 * Bus event posted once the remote config has arrived, so its readers load it again.
 */
public final class Defaults {
}

/*
 * Implements the version checker's result callback with an empty body, so whatever flag the
 * checker reports is dropped and nothing further happens.
 */
package com.torvizo.wkremote.client;

import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * Result of the TV-server update prompt after the first run: the prompt itself is all there is to
 * do, so the result is not used.
 */
final class NoopResultCallback implements VersionChecker.ResultCallback {
    final MainActivity2 activity;

    NoopResultCallback(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean promptDialogShown) {
    }
}

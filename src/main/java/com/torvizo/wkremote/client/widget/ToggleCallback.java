package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.api.VersionChecker;

final class ToggleCallback implements VersionChecker.ResultCallback {
    final SpeedBallController owner;

    ToggleCallback(SpeedBallController owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean newVersion) {
        // runClean runs only when no new version was reported and the owner still holds a
        // context.
        if (!newVersion && this.owner.context != null) {
            this.owner.runClean(false);
        }
    }
}

package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.api.VersionChecker.ResultCallback;

/**
 * Runs after a version check; when no update is needed it shows the child-lock dialog and closes
 * the drawer.
 */
final class RefreshMainCallback implements ResultCallback {

    final DrawerButtonsFragment.DrawerAdapter owner;

    RefreshMainCallback(DrawerButtonsFragment.DrawerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean shouldUpdate) {
        if (!shouldUpdate) {
            // Skipped when the fragment is detached, so the cast to MainActivity2 never sees null.
            if (this.owner.fragment.getActivity() != null) {
                this.owner.fragment.showChildLockDialog();
                ((MainActivity2) this.owner.fragment.getActivity()).closeDrawer();
            }
        }
    }
}

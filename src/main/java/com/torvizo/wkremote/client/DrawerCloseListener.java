/*
 * Reacts only to the drawer closing and ignores slides, openings and state changes. On close it
 * posts a DrawerStateRunnable carrying false to the activity's handler, which hides the red point
 * on the main thread.
 */
package com.torvizo.wkremote.client;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer listener of the main screen: once the user has seen the drawer and closed it, its red
 * point on the action bar goes away.
 */
final class DrawerCloseListener implements DrawerLayout.DrawerListener {
    final MainActivity2 activity;

    DrawerCloseListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        // Posting instead of calling directly defers the change until this close callback has
        // returned.
        activity.handler.post(new DrawerStateRunnable(activity, false));
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}

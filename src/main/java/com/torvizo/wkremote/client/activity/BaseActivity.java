/*
 * Keeps a public isActive flag. onResume sets it after the superclass call and onPause clears it
 * before the superclass call, so anything reading it during the pause sees false.
 */
package com.torvizo.wkremote.client.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the full-screen activities that draw their own title bar.
 */
public class BaseActivity extends FragmentActivity {

    /** True while the activity is in the foreground, between onResume and onPause. */
    public boolean isActive;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }
}

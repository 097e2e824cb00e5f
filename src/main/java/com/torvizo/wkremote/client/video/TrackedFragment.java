/*
 * Calls f.a with the subclass's page name when the fragment becomes visible, or resumes while
 * visible, and calls f.b when it is hidden or paused after being shown.
 */
package com.torvizo.wkremote.client.video;

import android.support.v4.app.BaseFragment;

import com.umeng.a.f;

public abstract class TrackedFragment extends BaseFragment {
    public abstract String getPageName();

    /**
     * Set when setUserVisibleHint reports the fragment visible and cleared when it is hidden;
     * onPause calls f.b only while this is set.
     */
    boolean statsStarted = false;

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            f.a(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statsStarted) {
            f.b(getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            f.a(getPageName());
            statsStarted = true;
        } else {
            f.b(getPageName());
            statsStarted = false;
        }
    }
}

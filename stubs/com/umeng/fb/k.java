package com.umeng.fb;

import android.app.Activity;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not served). Plain: there is no feedback
 * service, so syncing fetches nothing and no feedback screen opens.
 */
public class k {
    public k(Activity activity) {
    }

    /** Syncs the conversation: there is none. */
    public void b() {
    }

    /** Opens the feedback screen: there is none. */
    public void c() {
    }
}

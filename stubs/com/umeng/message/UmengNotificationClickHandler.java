package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

/**
 * Stand-in for the Umeng push SDK's notification-click handler base class (not served). The
 * app's handler overrides the hook; PushAgent's stand-in calls it for a message a run or a test hands over.
 */
public class UmengNotificationClickHandler {

    /** A notification with a custom action was clicked. */
    public void dealWithCustomAction(Context context, a_2 message) {
    }
}

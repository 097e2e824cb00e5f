package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.f;

/**
 * Stand-in for the Umeng Social SDK's Sina sign-in handler that {@link SsoServiceConnection} reports
 * to (not served), with the names that file uses (access$2800 is the decompiled name of its launch
 * call). It starts the activity the Sina client's SSO service named, when one is installed; on this
 * machine none is, so no sign-in starts.
 */
class AuthHandler {
    static String ssoPackageName;
    static String ssoActivityName;

    f platform;
    Activity activity;
    int requestCode;

    /** Starts the sign-in activity for a result; false when there is none to start. */
    static boolean access$2800(AuthHandler handler, Activity activity, int requestCode, String[] args) {
        if (activity == null || ssoPackageName == null || ssoActivityName == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(ssoPackageName, ssoActivityName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}

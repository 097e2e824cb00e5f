package com.umeng.socialize.sso;

import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Stand-in for the Umeng Social SDK's platform share handler that {@link ImageLocalizeTask} runs for
 * (not served): the parameters of a share and its progress dialog. Plain: startShare() shares
 * nothing.
 */
class ShareHandler {
    ProgressDialog progressDialog;
    final Bundle shareParams = new Bundle();

    void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    void startShare() {
        // no platform to share to
    }
}

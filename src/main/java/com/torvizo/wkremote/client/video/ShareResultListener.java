/*
 * Reacts to a ShareHelper share result by toasting the success string, only for error code 200;
 * every other code is ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.ShareHelper;

final class ShareResultListener implements ShareHelper.ShareCallback {
    final VideoDetailsTabAct activity;

    ShareResultListener(VideoDetailsTabAct act) {
        activity = act;
    }

    @Override
    public final void onShareResult(int errCode) {
        if (errCode == 200) {
            String message = activity.getString(R.string.tucao_share_successed);
            activity.showToast(message);
        }
    }
}

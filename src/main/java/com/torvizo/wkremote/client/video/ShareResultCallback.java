/*
 * Shows the share-success toast on the detail activity when the share helper reports code 200; any
 * other code is ignored without feedback.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.ShareHelper.ShareCallback;

final class ShareResultCallback implements ShareCallback {
    final VideoDetalisTucaoAct activity;

    ShareResultCallback(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onShareResult(int code) {
        if (code != 200) {
            return;
        }
        activity.showToast(activity.getString(R.string.tucao_share_successed));
    }
}

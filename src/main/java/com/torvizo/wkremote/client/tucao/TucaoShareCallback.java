/*
 * Shows a short success toast after a share started by the web page, only for code 200 and while
 * the activity is active. onPause clears active, so no toast appears over a paused screen.
 */
package com.torvizo.wkremote.client.tucao;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;

final class TucaoShareCallback implements ShareHelper.ShareCallback {

    final TucaoWebView activity;

    TucaoShareCallback(TucaoWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void onShareResult(int resultCode) {
        if (activity.active && resultCode == 200) {
            String toastMessage = activity.getString(R.string.tucao_share_successed);
            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
}

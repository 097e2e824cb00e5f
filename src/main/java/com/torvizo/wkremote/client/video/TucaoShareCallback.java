/*
 * Shows a share-succeeded toast on the comment activity when the share helper reports code 200
 * (HttpStatus.SC_OK). Every other code is silent.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;

import org.apache.http.HttpStatus;

final class TucaoShareCallback implements com.torvizo.wkremote.client.tucao.ShareHelper.ShareCallback {
    final TucaoCommentActivity activity;

    TucaoShareCallback(TucaoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShareResult(int errCode) {
        if (errCode == HttpStatus.SC_OK) {
            String text = this.activity.getString(R.string.tucao_share_successed);
            this.activity.showToast(text);
        }
    }
}

/*
 * Handles the send and back buttons of the tucao send screen. Send trims the typed content and
 * shows an error message when that content is empty or the activity has no tid. Otherwise it marks
 * the activity as sending and posts the content through TucaoApi.saveDuanzi, with a
 * TucaoSendCallback for the same activity taking the outcome. Back closes the activity.
 */
package com.torvizo.wkremote.client.video;

import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;

final class SendTucaoClickListener implements View.OnClickListener {
    final SendTucaoActivity activity;

    SendTucaoClickListener(SendTucaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_send:
                String content = activity.contentText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    SendTucaoActivity.showMessage(activity, activity.getString(R.string.send_tucao_content_empty));
                } else {
                    if (TextUtils.isEmpty(activity.tid)) {
                        SendTucaoActivity.showMessage(activity, activity.getString(R.string.send_tucao_failure));
                    } else {
                        SendTucaoActivity.setSending(activity, 0);
                        TucaoApi.getInstance(activity).saveDuanzi(activity.tid, content, new TucaoSendCallback(activity));
                    }
                }
                break;

            case R.id.about_actionbar_back:
                activity.finish();
                break;
        }
    }
}

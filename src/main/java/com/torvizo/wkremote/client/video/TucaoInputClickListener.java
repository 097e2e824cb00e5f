/*
 * Reaches the fragment through the adapter at click time and checks that it is attached and has a
 * tid. It then starts SendTucaoActivity for a result with that tid in the "tid" extra, and passes
 * the activity and "tsukkomi_send_tucao" to one more call.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;

/**
 * Handles a tap on the input row and opens the send screen for the current tid.
 */
final class TucaoInputClickListener implements View.OnClickListener{
    final TucaoListAdapter adapter;

    TucaoInputClickListener(TucaoListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        // Does nothing when the fragment is detached, since no Activity is there to start or toast
        // from.
        if (this.adapter.fragment.getActivity() != null) {
            // Sending needs a non-empty tid; without one a toast is shown and no screen opens.
            if (this.adapter.fragment.tucaoData == null || TextUtils.isEmpty(this.adapter.fragment.tucaoData.tid)) {
                this.adapter.fragment.showToast(this.adapter.fragment.getString(R.string.video_send_tucao_error));
            } else {
                Intent intent = new Intent(this.adapter.fragment.getActivity(), SendTucaoActivity.class);
                // The tid is read again from tucaoData here, so the extra carries the value
                // checked just above.
                intent.putExtra("tid", this.adapter.fragment.tucaoData.tid);
                // Request code 1 lets the fragment tell this result apart from the comment
                // screen's code 3.
                this.adapter.fragment.startActivityForResult(intent, 1);
                com.umeng.a.f.a(this.adapter.fragment.getActivity(), "tsukkomi_send_tucao");
            }
        }
    }
}

/*
 * Click handler for the activity layout's tucao title and empty hint rows: with a loaded page it
 * opens SendTucaoActivity for a result, passing the page's tid; otherwise it shows the send error
 * toast.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;

final class TucaoSendClickListener implements View.OnClickListener {
    final TucaoListAdapter adapter;

    TucaoSendClickListener(TucaoListAdapter tucaoListAdapter) {
        adapter = tucaoListAdapter;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.activity.resumed) {
            if (adapter.activity.tucaoData != null) {
                Intent intent = new Intent(adapter.activity, SendTucaoActivity.class);
                intent.putExtra("tid", adapter.activity.tucaoData.tid);
                // Request code 1 identifies this launch when the activity receives the result.
                adapter.activity.startActivityForResult(intent, 1);
                f.a(adapter.activity, "tsukkomi_send_tucao");
                return;
            }
            adapter.activity.showToast(adapter.activity.getString(R.string.video_send_tucao_error));
        }
    }
}

/*
 * Turns the server reply to a send request from SendTucaoActivity into a handler message: 1 after
 * a successful send and 2 for every failure. On success it also sets the activity result, with
 * code 2, to the new id and the trimmed text from the input field. Replies that arrive while the
 * activity is not resumed are ignored in all three callbacks.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoSendCallback implements ApiBase.Callback {
    final SendTucaoActivity activity;

    TucaoSendCallback(SendTucaoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onObject(JSONObject body) {
        // The activity may have paused while the request was in flight, and then its handler and
        // fields are left alone.
        if (!activity.resumed) {
            return;
        }
        try {
            // Only status 0 counts as success. A missing status, data object or id throws
            // JSONException, which is reported the same way as a non-zero status.
            int status = body.getInt("status");
            if(status == 0) {
                JSONObject data = body.getJSONObject("data");
                String did = data.getString("id");
                // The content is read back from the input field when the reply arrives, not when
                // the request was sent.
                String content = activity.contentText.getText().toString().trim();
                Intent data2 = new Intent();
                data2.putExtra("result_extra_did", did);
                data2.putExtra("result_extra_content", content);
                activity.setResult(2, data2);
                activity.handler.sendEmptyMessage(1);
                com.umeng.a.f.a(activity, "tsukkomi_send_succeed");
            } else {
                activity.handler.sendEmptyMessage(2);
                com.umeng.a.f.a(activity, "tsukkomi_send_failure");
            }
        } catch (JSONException e) {
            activity.handler.sendEmptyMessage(2);
            com.umeng.a.f.a(activity, "tsukkomi_send_failure");
        }
    }

    @Override
    public void onArray(JSONArray data) {
        if (!activity.resumed) {
            return;
        }
        activity.handler.sendEmptyMessage(2);
        com.umeng.a.f.a(activity, "tsukkomi_send_failure");
    }

    @Override
    public void onError(Throwable error) {
        if (!activity.resumed) {
            return;
        }
        activity.handler.sendEmptyMessage(2);
        com.umeng.a.f.a(activity, "tsukkomi_send_failure");
    }
}

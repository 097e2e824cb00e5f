/*
 * Turns a comment page response into a TucaoPage on the detail activity and redraws the list;
 * array responses and errors are ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.tucao.model.TucaoPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TucaoInfoCallback implements ApiBase.Callback {
    final VideoDetalisTucaoAct activity;

    TucaoInfoCallback(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        // A null response leaves tucaoData as it was.
        if (jsonObject == null) {
            return;
        }
        try {
            // If the TucaoPage constructor throws, the assignment never happens, so the old page
            // and the list stay unchanged.
            activity.tucaoData = new TucaoPage(jsonObject);
            activity.refreshList();
        } catch (JSONException e) {

        }
    }

    @Override
    public final void onArray(JSONArray jsonArray) {
    }

    @Override
    public final void onError(Throwable throwable) {
    }
}

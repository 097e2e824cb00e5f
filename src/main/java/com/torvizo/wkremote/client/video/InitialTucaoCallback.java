/*
 * Replaces the fragment's page with one parsed from the initial response and redraws the list.
 * Array and error responses are ignored, and unlike its siblings it does not check whether the
 * fragment is attached.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InitialTucaoCallback implements ApiBase.Callback {
    final TucaoFragment fragment;

    InitialTucaoCallback(TucaoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onObject(JSONObject job) {
        if (job != null) {
            try {
                // A parse failure leaves the previous page, possibly null, in place.
                this.fragment.tucaoData = new com.torvizo.wkremote.client.tucao.model.TucaoPage(job);
                this.fragment.refreshAdapter();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onArray(JSONArray array) {
    }

    @Override
    public void onError(Throwable th) {
    }
}

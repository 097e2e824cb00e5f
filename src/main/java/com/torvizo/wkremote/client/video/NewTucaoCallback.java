/*
 * Appends a page of comments to the end of the fragment's newComments, lowers its minId and
 * redraws the list. Once the fragment is attached, it ends the pull-to-refresh animation on every
 * response. It shows a "no more" toast when status is 3, when the "new" array is empty, or when an
 * expected key is missing.
 */
package com.torvizo.wkremote.client.video;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NewTucaoCallback implements ApiBase.Callback {
    final TucaoFragment fragment;

    NewTucaoCallback(TucaoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onObject(JSONObject job) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
        // Without a loaded page there is nothing to append to, so the response is dropped after
        // the animation ends.
        if (this.fragment.tucaoData == null || job == null) {
            return;
        }
        try {
            if (job.getInt("status") == 3) {
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.tsukkomi_refresh_no_more), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            JSONObject data = job.getJSONObject("data");
            JSONArray updates = data.getJSONArray("new");
            if (updates.length() == 0) {
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.tsukkomi_refresh_no_more), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Comments are appended in response order; an element that fails to parse is skipped
            // on its own.
            for (int i = 0; i < updates.length(); i++) {
                try {
                    this.fragment.tucaoData.newComments.add(new com.torvizo.wkremote.client.tucao.model.TucaoPage.TucaoComment(updates.getJSONObject(i)));
                } catch (JSONException e) {
                }
            }
            // "did" becomes the new lower bound only if it is numeric and smaller. A missing "did"
            // jumps to the catch below, so the appended comments are not redrawn yet and the "no
            // more" toast still shows.
            String newDid = data.getString("did");
            try {
                int tmpId = Integer.parseInt(newDid);
                if (tmpId < this.fragment.tucaoData.minId) {
                    this.fragment.tucaoData.minId = tmpId;
                }
            } catch (Exception e2) {
            }
            this.fragment.refreshAdapter();
        } catch (JSONException e3) {
            if (this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.tsukkomi_refresh_no_more), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onArray(JSONArray array) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
    }


    @Override
    public void onError(Throwable th) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.listView.onRefreshComplete();
    }
}

/*
 * Fills a subvideo grid from a JSON reply while the activity is resumed. Each entry of the reply's
 * "items" array becomes a RecommendItem in a rebuilt activity list, and a new VideoAdapter over
 * that list is set on the grid view. A failed request shows a retry toast instead of touching the
 * grid.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SubvideoListCallback implements ApiBase.Callback {
    final SubvideoListActivity activity;

    SubvideoListCallback(SubvideoListActivity subvideoListActivity) {
        this.activity = subvideoListActivity;
    }

    public final void onObject(JSONObject jsonObject) {
        // Replies are ignored while the activity's resumed flag is false, so neither the list nor
        // the grid changes.
        if (this.activity.resumed) {
            try {
                int i;
                // The old list is replaced only once the "items" array is there, so a reply
                // without it leaves the shown list and its adapter as they were.
                JSONArray items = jsonObject.getJSONArray("items");
                this.activity.items = new ArrayList<>();
                for (i = 0; i < items.length(); i++) {
                    // A bad entry is skipped on its own: with three entries where the second is
                    // not an object, the list ends with two items.
                    try {
                        JSONObject obj = items.getJSONObject(i);
                        VideoInfo.RecommendItem item = new VideoInfo.RecommendItem();
                        // optString does not throw on a missing key, so an entry lacking some
                        // fields is still added with default values.
                        item.itemName = obj.optString("itemname");
                        item.pic = obj.optString("pic");
                        item.vid = obj.optString("vid");
                        item.type = obj.optString("type");
                        item.from = obj.optString("from");
                        item.intentData = obj.optString("intent");
                        this.activity.items.add(item);
                    }catch (JSONException e) {
                    }
                }

                // A new adapter is built and set on every successful reply rather than the old one
                // being notified.
                this.activity.adapter = this.activity.new VideoAdapter();
                this.activity.gridView.setAdapter(this.activity.adapter);
            }catch (JSONException e) {
            }
        }
    }

    public final void onArray(JSONArray jsonArray) {

    }

    public final void onError(Throwable throwable) {
        this.activity.showToast(this.activity.getString(R.string.txt_request_data_failed_retry));
    }
}

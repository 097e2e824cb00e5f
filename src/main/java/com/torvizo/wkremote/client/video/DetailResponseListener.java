/*
 * Handles the detail response for the video shown in VideoDetailsActivity. While the activity is
 * active, it reads data.detail and, if the returned vid matches the current one, replaces the
 * activity's video with a filled VideoDetail. It then rebuilds the activity's episodes list from
 * data.recommend and calls refreshViews. A response for another vid is dropped entirely, so a late
 * reply to an earlier request cannot overwrite the video being shown. Array and error callbacks do
 * nothing.
 */
package com.torvizo.wkremote.client.video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;

final class DetailResponseListener implements ApiBase.Callback {
    DetailResponseListener(VideoDetailsActivity activity) {
        this.activity = activity;
    }

    final VideoDetailsActivity activity;

    @Override
    public final void onObject(JSONObject jsonObject) {
        // Responses that arrive after the activity is no longer active are ignored.
        if (this.activity.active) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject detail = data.getJSONObject("detail");
                // The detail is used only when vid, itemname and from are all present; if any is
                // missing, the current video stays and only the recommendations are read.
                if (!(!detail.has("vid") || !detail.has("itemname") || !detail.has("from"))) {
                    String vid = detail.getString("vid").trim();
                    // The vid is trimmed before the comparison, so " 123 " matches a current vid
                    // of "123"; the current vid must be non-null here.
                    if (this.activity.video.vid.equals(vid)) {
                        // A new object replaces the old one, so fields not read here, such as
                        // payload or extra, go back to null.
                        this.activity.video = new VideoInfo.VideoDetail();
                        this.activity.video.vid = vid;
                        this.activity.video.itemName = detail.getString("itemname").trim();
                        // optString yields an empty string for a missing key, so these fields are
                        // never null after this block; episodeCount becomes 0 when tnum is
                        // missing.
                        this.activity.video.pic = detail.optString("pic").trim();
                        this.activity.video.desc = detail.optString("desc").trim();
                        this.activity.video.director = detail.optString("director").trim();
                        this.activity.video.starring = detail.optString("starring").trim();
                        this.activity.video.area = detail.optString("area").trim();
                        this.activity.video.year = detail.optString("year").trim();
                        this.activity.video.tag = detail.optString("tag").trim();
                        this.activity.video.episodeCount = detail.optInt("tnum");
                        this.activity.video.from = detail.getString("from").trim();
                        this.activity.video.type = detail.optString("type").trim();
                    } else {
                        return;
                    }
                }
                // getJSONArray throws when recommend is missing or is not an array; the catch
                // below then skips refreshViews, though any detail already copied stays on the
                // activity.
                JSONArray recommend = data.getJSONArray("recommend");
                if (recommend != null) {
                    this.activity.episodes = new ArrayList<>();
                    for (int i = 0; i < recommend.length(); i++) {
                        JSONObject o = recommend.getJSONObject(i);
                        VideoInfo.RecommendItem item = new VideoInfo.RecommendItem();
                        // Every item needs vid and from; a missing one throws, leaving the list
                        // with only the items before it and skipping refreshViews. type falls back
                        // to "1" when absent.
                        item.vid = o.getString("vid");
                        item.itemName = o.optString("itemname");
                        item.starring = o.optString("starring");
                        item.pic = o.optString("pic");
                        item.type = o.optString("type", "1");
                        item.from = o.getString("from");
                        this.activity.episodes.add(item);
                    }
                }
                this.activity.refreshViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onArray(JSONArray jsonArray) {
    }

    @Override
    public final void onError(Throwable throwable) {
    }
}

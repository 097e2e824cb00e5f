/*
 * Applies a video detail response to the detail activity while it is resumed. The object under
 * data.detail replaces videoInfo only when it has vid, itemname and from and its vid matches the
 * current one. The list is then redrawn so that the adapter's detail row shows the new fields.
 * Array responses and errors are ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoDetailCallback implements ApiBase.Callback {
    final VideoDetalisTucaoAct activity;

    VideoDetailCallback(VideoDetalisTucaoAct videoDetalisTucaoAct) {
        activity = videoDetalisTucaoAct;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        if (activity.resumed) {
            try {
                // A missing data or detail object throws and is printed; nothing is updated or
                // redrawn.
                JSONObject detailObject = jsonObject.getJSONObject("data").getJSONObject("detail");
                // If any of the three required keys is missing, the old videoInfo is kept but the
                // list is still redrawn.
                if (detailObject.has("vid") && detailObject.has("itemname") && detailObject.has("from")) {
                    // vid is trimmed before the comparison, so surrounding spaces in the response
                    // do not cause a mismatch.
                    String vid = detailObject.getString("vid").trim();
                    // ignore a response that belongs to another video
                    if (!activity.videoInfo.vid.equals(vid)) {
                        return;
                    }
                    // A fresh object is built; optional fields missing from the response become
                    // empty strings through optString, and a missing tnum gives 0.
                    activity.videoInfo = new VideoInfo.VideoDetail();
                    activity.videoInfo.vid = vid;
                    activity.videoInfo.itemName = detailObject.getString("itemname").trim();
                    activity.videoInfo.pic = detailObject.optString("pic").trim();
                    activity.videoInfo.desc = detailObject.optString("desc").trim();
                    activity.videoInfo.director = detailObject.optString("director").trim();
                    activity.videoInfo.starring = detailObject.optString("starring").trim();
                    activity.videoInfo.area = detailObject.optString("area").trim();
                    activity.videoInfo.year = detailObject.optString("year").trim();
                    activity.videoInfo.tag = detailObject.optString("tag").trim();
                    activity.videoInfo.episodeCount = detailObject.optInt("tnum");
                    activity.videoInfo.from = detailObject.getString("from").trim();
                    activity.videoInfo.type = detailObject.optString("type").trim();
                }
                activity.refreshList();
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

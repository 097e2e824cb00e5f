/*
 * Turns the detail JSON into a fresh VideoInfo.VideoDetail on the activity. It requests the cover
 * image only when the old detail had none, then stores the detail in VideoDetailFetcher and calls
 * refreshUi.
 */
package com.torvizo.wkremote.client.video;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.video.control.VideoDetailFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the video detail response. It replaces the activity's VideoDetail only when the
 * response's vid matches the video currently shown.
 */
final class DetailsTabResponseListener implements ApiBase.Callback {
    final VideoDetailsTabAct activity;

    DetailsTabResponseListener(VideoDetailsTabAct act) {
        activity = act;
    }


    @Override
    public final void onObject(JSONObject reponseRoot) {
        // A response that arrives after the activity stops resuming is dropped entirely.
        if (!activity.resumed) {
            return;
        }
        try {
            // A missing data or detail object throws JSONException, which is caught below, so
            // nothing is published and the UI isn't refreshed.
            JSONObject detailObj = reponseRoot.getJSONObject("data").getJSONObject("detail");

            // All three of vid, itemname and from are required. Without them the existing
            // videoInfo is kept, but it is still published and the UI is refreshed.
            if (detailObj.has("vid") && detailObj.has("itemname") && detailObj.has("from")) {
                String vid = detailObj.getString("vid").trim();

                // Assumes the current videoInfo and its vid are non-null. The response vid is
                // trimmed first, so " 42 " matches 42, and a mismatch also skips the publish and
                // refresh below.
                if (!activity.videoInfo.vid.equals(vid)) {
                    // 返回数据不属于当前视频时不更新视频信息.
                    return;
                }

                // This must be read before videoInfo is replaced. A non-empty pic at this point
                // means a cover was already loaded, so it is not requested again.
                boolean imgFromCache = !TextUtils.isEmpty(activity.videoInfo.pic);
                // A new object is built rather than updated in place, so fields the response lacks
                // become empty strings or 0 instead of keeping their old values, and episodes is
                // assigned only in the dsm branch.
                activity.videoInfo = new VideoInfo.VideoDetail();

                activity.videoInfo.vid = vid;
                activity.videoInfo.itemName = detailObj.getString("itemname").trim();
                activity.videoInfo.pic = detailObj.optString("pic").trim();
                activity.videoInfo.desc = detailObj.optString("desc").trim();
                activity.videoInfo.director = detailObj.optString("director").trim();
                activity.videoInfo.starring = detailObj.optString("starring").trim();
                activity.videoInfo.area = detailObj.optString("area").trim();
                activity.videoInfo.year = detailObj.optString("year").trim();
                activity.videoInfo.tag = detailObj.optString("tag").trim();
                activity.videoInfo.episodeCount = detailObj.optInt("tnum");
                activity.videoInfo.from = detailObj.getString("from").trim();
                activity.videoInfo.type = detailObj.optString("type").trim();
                // contentType, sid, episode and intent are stored untrimmed, unlike the fields
                // above.
                activity.videoInfo.contentType = detailObj.optString("contentType");
                activity.videoInfo.moretvSid = detailObj.optString("sid");
                activity.videoInfo.episode = detailObj.optString("episode");
                activity.videoInfo.payload = detailObj.optString("intent");
                    /*
                     * 只保留dsm返回的剧集数据
                     */
                if (activity.videoInfo.from.equals("dsm") && !TextUtils.isEmpty(activity.videoInfo.contentType)) {
                    JSONArray episodeArray = detailObj.optJSONArray("episodes");
                    activity.videoInfo.episodes = new ArrayList<>();
                    if (episodeArray != null) {
                        for (int i = 0; i < episodeArray.length(); i++) {
                            JSONObject obj = episodeArray.getJSONObject(i);
                            VideoInfo.Episode episode = new VideoInfo.Episode();
                            // Each episode's sid comes from the ssid key, while the detail's own
                            // moretvSid comes from sid.
                            episode.sid = obj.optString("ssid");
                            episode.episodeTitle = obj.optString("title");
                            episode.episode = obj.optString("episode");
                            activity.videoInfo.episodes.add(episode);
                        }
                    }
                }

                // If the old pic was empty and the new one is set, the image is requested. If the
                // old pic was set, no request is made, even when the URL changed.
                if (!TextUtils.isEmpty(activity.videoInfo.pic) && !imgFromCache) {
                    ImageLoader.getInstance().loadImage(activity.videoInfo.pic,
                            activity.displayOptions, activity.imageLoadListener);
                }
            }
            // The shared fetcher gets the same object the activity holds, not a copy.
            VideoDetailFetcher.getInstance().detail = activity.videoInfo;
            activity.refreshUi();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onArray(JSONArray reponseRoot) {
    }

    @Override
    public final void onError(Throwable error) {
    }
}

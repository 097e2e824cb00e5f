/*
 * Turns a detail API response into a launch of VideoPlayerControlActivity. The callback checks the
 * owning VideoDetailFetcher's context reference and active flag, parses data.detail into a
 * VideoInfo.VideoDetail, and stores that detail on the owner. It then sends episode ids, titles
 * and numbers as parallel string lists, plus sid, content type, image URL and vid, as intent
 * extras. Each of the three callbacks ends in VideoDetailFetcher.finishRequest(owner): a response
 * that parses, lacks required keys, throws JSONException, arrives as an array or fails all release
 * the fetcher.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.video.VideoInfo;
import com.torvizo.wkremote.client.video.VideoPlayerControlActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailCallback implements ApiBase.Callback {
    /**
     * Fetcher that created this callback; it supplies the context and active flag and receives the
     * parsed detail.
     */
    final VideoDetailFetcher owner;

    DetailCallback(VideoDetailFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onObject(JSONObject jsonObject) {
        Context context = owner.contextRef.get();
        // A stale or cancelled request only releases the fetcher: when the owner is inactive or
        // its context is gone, nothing is parsed and no activity starts.
        if (!owner.active || context == null) {
            VideoDetailFetcher.finishRequest(owner);
            return;
        }
        try {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            JSONObject detailObj = dataObj.getJSONObject("detail");
            // vid, itemname and from are read with getString, which throws on a missing key;
            // without all three, no detail is stored and nothing launches.
            if (detailObj.has("vid") && detailObj.has("itemname") && detailObj.has("from")) {
                String vidStr = detailObj.getString("vid").trim();
                VideoInfo.VideoDetail detail = new VideoInfo.VideoDetail();
                detail.vid = vidStr;
                detail.itemName = detailObj.getString("itemname").trim();
                // Optional fields use optString, which gives an empty string for a missing key,
                // and a missing tnum gives 0 from optInt; contentType and sid are not trimmed.
                detail.pic = detailObj.optString("pic").trim();
                detail.desc = detailObj.optString("desc").trim();
                detail.director = detailObj.optString("director").trim();
                detail.starring = detailObj.optString("starring").trim();
                detail.area = detailObj.optString("area").trim();
                detail.year = detailObj.optString("year").trim();
                detail.tag = detailObj.optString("tag").trim();
                detail.episodeCount = detailObj.optInt("tnum");
                detail.from = detailObj.getString("from").trim();
                detail.type = detailObj.optString("type").trim();
                detail.contentType = detailObj.optString("contentType");
                detail.moretvSid = detailObj.optString("sid");
                // Episodes are parsed only for dsm items with a content type, mapping ssid to sid,
                // title to episodeTitle and episode to episode; an absent episodes array leaves an
                // empty list.
                if (detail.from.equals("dsm") && !TextUtils.isEmpty(detail.contentType)) {
                    JSONArray episodeArr = detailObj.optJSONArray("episodes");
                    detail.episodes = new ArrayList<>();
                    if (episodeArr != null) {
                        for (int i = 0; i < episodeArr.length(); i++) {
                            JSONObject ep = episodeArr.getJSONObject(i);
                            VideoInfo.Episode episode = new VideoInfo.Episode();
                            episode.sid = ep.optString("ssid");
                            episode.episodeTitle = ep.optString("title");
                            episode.episode = ep.optString("episode");
                            detail.episodes.add(episode);
                        }
                    }
                }
                owner.detail = detail;
                // The three lists are filled in one loop, so index i in each list describes the
                // same episode.
                ArrayList<String> ssids = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<String> episodes = new ArrayList<>();
                for (int i = 0; i < detail.episodes.size(); i++) {
                    VideoInfo.Episode episodeObj = detail.episodes.get(i);
                    ssids.add(episodeObj.sid);
                    titles.add(episodeObj.episodeTitle);
                    episodes.add(episodeObj.episode);
                }
                Intent intent = new Intent(context, VideoPlayerControlActivity.class);
                intent.putStringArrayListExtra("INTENT_KEY_SSIDS", ssids);
                intent.putStringArrayListExtra("INTENT_KEY_TITLE", titles);
                intent.putStringArrayListExtra("INTENT_KEY_EPISODE", episodes);
                intent.putExtra("INTENT_KEY_MORETV_SID", detail.moretvSid);
                intent.putExtra("INTENT_KEY_CONTENT_TYPE", detail.contentType);
                intent.putExtra("INTENT_KEY_VIDEO_IMAGE_URL", detail.pic);
                intent.putExtra("INTENT_KEY_VID", detail.vid);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // A malformed response is only logged, and control still reaches finishRequest below.
            e.printStackTrace();
        }
        VideoDetailFetcher.finishRequest(owner);
    }

    @Override
    public final void onArray(JSONArray jSONArray) {
        VideoDetailFetcher.finishRequest(owner);
    }

    @Override
    public final void onError(Throwable th) {
        VideoDetailFetcher.finishRequest(owner);
    }
}

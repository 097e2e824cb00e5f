/*
 * Handles the server reply to an update check for the watched videos held by VideoUpdateChecker.
 * Each callback first clears the checker's checking flag. On an object reply, if the activity is
 * still alive, it reads an array under the data key for each distinct videoFrom among the
 * histories and collects the returned psids. Every local history whose psid appears is marked with
 * a red point through VideoHistoryUtil, and a preference flag is set when any match was found.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.api.ApiBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoHistorySyncCallback implements ApiBase.Callback {
    /**
     * Checker that started the request; supplies the weak activity reference and the history list,
     * and owns the checking flag reset here.
     */
    final VideoUpdateChecker holder;

    public VideoHistorySyncCallback(VideoUpdateChecker holder) {
        this.holder = holder;
    }

    @Override
    public final void onObject(JSONObject result) {
        // Reset before any other work, so it is cleared even when the activity has already been
        // released.
        holder.checking = false;
        Activity activity = holder.activityRef.get();
        if (activity != null) {
            List<String> vtypes = new ArrayList<String>();
            List<VideoHistoryModel> sessionHistory = new ArrayList<VideoHistoryModel>();
            // Distinct source names in first-seen order; each one is looked up as a key inside the
            // data object.
            for (VideoHistoryModel model : holder.histories) {
                if (!vtypes.contains(model.videoFrom)) {
                    vtypes.add(model.videoFrom);
                }
            }
            JSONObject resultData = result.optJSONObject("data");
            boolean hasUpdate = false;

            if (resultData != null) {
                for (String vType : vtypes) {
                    JSONArray array = resultData.optJSONArray(vType);
                    if (array == null) {
                        // A source with no array is skipped; later sources are still scanned.
                        continue;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject == null) {
                            return;
                        }
                        // Only psid takes part in the matching below; the other fields are copied
                        // along with it.
                        VideoHistoryModel newModel = new VideoHistoryModel();
                        newModel.videoPsid = jsonObject.optString("psid");
                        newModel.episodesSid = jsonObject.optString("ssid");
                        newModel.contentType = jsonObject.optString("contentType");
                        newModel.episodesTitle = jsonObject.optString("title");
                        newModel.episode = jsonObject.optString("episode");
                        //session历史数据存储psid对应着{ssid, episode, title }
                        sessionHistory.add(newModel);
                    }
                }
                if (holder.histories != null) {
                    for (VideoHistoryModel model : holder.histories) {
                        // The break stops at the first matching psid, so each local history is
                        // marked at most once however many reply entries share its psid.
                        for (VideoHistoryModel model1 : sessionHistory) {
                            if (model.videoPsid.equals(model1.videoPsid)) {
                                hasUpdate = true;
                                VideoHistoryUtil.setRedPoint(activity, model, true);
                                break;
                            }
                        }
                    }
                }
                if (hasUpdate) {
                    // The flag is stored in the preference file under icon_video_history; this
                    // callback only ever sets it to true.
                    SharedPreferences preferences = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        preferences.edit().putBoolean("icon_video_history", true).apply();
                    }
                }
            }
        }
    }

    @Override
    public final void onArray(JSONArray result) {
        // Array replies carry no per-source data, so only the flag is reset.
        holder.checking = false;
    }

    @Override
    public final void onError(Throwable throwable) {
        holder.checking = false;

    }
}

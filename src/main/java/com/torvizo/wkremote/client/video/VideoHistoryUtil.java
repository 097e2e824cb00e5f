/*
 * Stores and reads video watch history through the VideoHistoryModel database entity. Every method
 * returns early, with nothing saved or null returned, when the activity is null or the app's
 * messageEnabled flag is off. saveHistory keeps one valid row per video id: it updates the newest
 * matching row and deletes older duplicates, or inserts the given model if none exists.
 * getRecentHistory returns rows from the ten latest history days, getHistoryByVid the newest valid
 * row for an id, and setRedPoint flags a row along with the episode the flag refers to.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.text.TextUtils;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.MyApp;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class VideoHistoryUtil {

    public static void saveHistory(Activity activity, VideoHistoryModel history) {
        // Histories without a video name are not stored.
        if (activity == null || !MyApp.getInstance(activity).messageEnabled.get() ||
                history == null || TextUtils.isEmpty(history.videoName)) {
            return;
        }
        // accuracyDate keeps the exact time for ordering, and historyDate the same day at midnight
        // so rows can be grouped per day.
        history.accuracyDate = new Date();
        final Calendar calendar = Calendar.getInstance();
        // Example: a save at 21:30 yields that day's 00:00:00 in the default time zone.
        history.historyDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0).getTime();
        // Player-controlled saves also copy episode, progress and count fields; other saves update
        // only the general video fields and leave the existing row's episode data as it is.
        if (history.isPlayerControl) {
            // Newest valid row for this id comes first, and the loop keeps that one.
            List<VideoHistoryModel> list_db = VideoHistoryModel.find(VideoHistoryModel.class,
                    "VIDEO_VID = ? AND IS_VALID = 1  order by ACCURACY_DATE desc",
                    history.videoVid);
            if (list_db != null && list_db.size() > 0) {
                for (int i = 0; i < list_db.size(); i++) {
                    final VideoHistoryModel historyModel = list_db.get(i);
                    // Index 0 is updated in place and every later row is deleted, leaving a single
                    // valid row per video id.
                    if (i == 0) {
                        historyModel.accuracyDate = history.accuracyDate;
                        historyModel.historyDate = history.historyDate;
                        historyModel.videoName = history.videoName;
                        historyModel.videoFrom = history.videoFrom;
                        historyModel.videoVid = history.videoVid;
                        historyModel.videoPsid = history.videoPsid;
                        historyModel.videoPic = history.videoPic;
                        historyModel.videoPType = history.videoPType;
                        historyModel.isPlayerControl = history.isPlayerControl;
                        historyModel.contentType = history.contentType;
                        historyModel.intent = history.intent;
                        historyModel.isValid = true;
                        historyModel.episodesSid = history.episodesSid;
                        historyModel.episode = history.episode;
                        historyModel.episodesTitle = history.episodesTitle;
                        historyModel.newEpisode = history.newEpisode;
                        // tnum never falls below the current episode count: tnum 10 with count 12
                        // stores 12, and tnum 12 with count 10 keeps 12.
                        historyModel.tnum = (history.tnum < history.currentEpisodeCount ? history.currentEpisodeCount : history.tnum);
                        historyModel.currentEpisodeCount = history.currentEpisodeCount;
                        historyModel.playerProgress = history.playerProgress;
                        historyModel.save();
                    } else {
                        historyModel.delete();
                    }
                }
            } else {
                // No valid row exists for this id yet, so the given model is inserted as it is.
                history.save();
            }
        } else {
            List<VideoHistoryModel> list_db = VideoHistoryModel.find(VideoHistoryModel.class,
                    "VIDEO_VID = ? AND IS_VALID = 1  order by ACCURACY_DATE desc",
                    history.videoVid);
            if (list_db != null && list_db.size() > 0) {
                for (int i = 0; i < list_db.size(); i++) {
                    final VideoHistoryModel historyModel = list_db.get(i);
                    if (i == 0) {
                        historyModel.accuracyDate = history.accuracyDate;
                        historyModel.historyDate = history.historyDate;
                        historyModel.videoName = history.videoName;
                        historyModel.videoFrom = history.videoFrom;
                        historyModel.videoVid = history.videoVid;
                        historyModel.videoPic = history.videoPic;
                        historyModel.videoPType = history.videoPType;
                        historyModel.contentType = history.contentType;
                        historyModel.isPlayerControl = history.isPlayerControl;
                        historyModel.intent = history.intent;
                        historyModel.isValid = true;
                        historyModel.save();
                    } else {
                        historyModel.delete();
                    }
                }
            } else {
                history.save();
            }
        }
    }

    public static List<VideoHistoryModel> getRecentHistory(Activity activity) {
        if (activity == null || !MyApp.getInstance(activity).messageEnabled.get()) {
            return null;
        }
        List<VideoHistoryModel> list_db;
        // The subquery picks the ten latest distinct days among valid rows, and the outer query
        // returns every row on those days, newest first; the outer query has no IS_VALID
        // condition.
        list_db = VideoHistoryModel.findWithQuery(VideoHistoryModel.class,
                "select * from VIDEO_HISTORY_MODEL where HISTORY_DATE in (select HISTORY_DATE from VIDEO_HISTORY_MODEL where IS_VALID = 1 group by HISTORY_DATE order by HISTORY_DATE desc limit 10) order by ACCURACY_DATE desc");
        return list_db;
    }

    public static VideoHistoryModel getHistoryByVid(Activity activity, String vid) {
        VideoHistoryModel videoHistoryModel = null;
        if (activity == null || !MyApp.getInstance(activity).messageEnabled.get()) {
            return videoHistoryModel;
        }
        // An empty id returns null without querying.
        if (!TextUtils.isEmpty(vid)) {
            List<VideoHistoryModel> list_db = VideoHistoryModel.find(VideoHistoryModel.class,
                    "VIDEO_VID = ? AND IS_VALID = 1  order by ACCURACY_DATE desc",
                    vid);
            if (list_db != null && list_db.size() != 0) {
                videoHistoryModel = list_db.get(0);
            }
        }
        return videoHistoryModel;
    }

    public static void setRedPoint(Activity activity, VideoHistoryModel videoHistoryModel, boolean redPoint) {
        if (activity == null || !MyApp.getInstance(activity).messageEnabled.get()) {
            return;
        }
        if (videoHistoryModel != null) {
            videoHistoryModel.isRedPoint = redPoint;
            // redPointEpisode records the episode at the moment of marking: a row at episode 5
            // stores 5 here.
            videoHistoryModel.redPointEpisode = videoHistoryModel.episode;
            videoHistoryModel.save();
        }
    }

}

/*
 * Holds the plain data types used by the video screens: episodes, tags, a video's detail,
 * recommendation groups and items, a play event marker and a flag holder. The outer class adds an
 * id, title, cover and recommendation groups. Fields are public and unchecked; callers fill them
 * directly from parsed responses, as DetailResponseListener does for VideoDetail and
 * RecommendItem.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;

import java.util.List;

public final class VideoInfo {
    public static final class Episode {
        public String sid;
        public String episodeTitle;
        public String episode;
        public int position, total;

        public Episode() {

        }

        /**
         * Copies sid, title and episode from a history record; position and total stay 0.
         */
        public Episode(VideoHistoryModel vhism) {
            sid = vhism.episodesSid;
            episodeTitle = vhism.episodesTitle;
            episode = vhism.episode;
        }
    }

    public static final class Tag {
        public String key;
        public String value;
    }

    /**
     * DetailResponseListener fills most of these fields from the detail response; payload, extra,
     * contentType, moretvSid and the episode fields are not set by it.
     */
    public static final class VideoDetail {
        public String vid;
        public String itemName;
        public String pic;
        public String type;
        public String from;
        public String payload;
        public String desc;
        public String director;
        public String starring;
        public String area;
        public String year;
        public String tag;
        /**
         * Taken from the response's tnum, and 0 when that key is absent.
         */
        public int episodeCount;
        public String extra;
        public String contentType;
        public String moretvSid;
        public String episode;

        public String starringNames, episodesText;
        public List<Episode> episodes;
        
        /**
         * Builds the launcher's play description from this detail; from must be non-null, or the
         * equals call throws a NullPointerException.
         */
        public VideoLauncher.VideoInfo toPlayInfo() {
            VideoLauncher.VideoInfo info = new VideoLauncher.VideoInfo();
            info.id = itemName;
            info.title = vid;
            info.cover = type;
            info.source = from;
            // kind is "vcd" when from is exactly "vst" and "dsm" for any other value.
            info.kind = from.equals("vst") ? "vcd" : "dsm";
            info.category = pic;
            info.episodes = moretvSid;
            info.starring = contentType;
            info.payload = payload;
            return info;
        }
    }

    public static final class RecommendGroup {
        public String groupTitle;
        public String groupSubtitle;
        public List<RecommendItem> items;
    }

    public static final class RecommendItem {
        public String vid;
        public String itemName;
        public String pic;
        public String type;
        public String from;
        public String desc;
        public String director;
        public String starring;
        public String area;
        public String year;
        public String tag;
        public String typeName;
        public String intentData;
        /**
         * Stored as a string here, unlike the int episodeCount in VideoDetail.
         */
        public String episodeCount;
    }

    /**
     * Posted on the event bus when a video is sent to the TV to play.
     */
    public static final class PlayEvent {
    }

    public static final class FlagHolder {
        /**
         * Starts true until a caller clears it.
         */
        public boolean enabled = true;
    }

    public String id;
    public String title;
    public String cover;

    public List<RecommendGroup> recommendGroups;
}

/*
 * Models one video search hit and the sources it can be played from, built from JSON, where
 * missing string keys become empty strings. Each entry of the play array becomes a PlaySource that
 * also carries the parent's name and cover. Sources are deduplicated through PlaySource.equals,
 * which compares only the from value.
 */
package com.torvizo.wkremote.client.search.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoItem {
    public String name;
    public String cover;
    public String tag;
    public String area;
    public String starring;
    public String showTime;
    public String vid;
    public String type;
    public String from;
    public String vtype;
    public List<PlaySource> sources;

    public VideoItem() {
        sources = new ArrayList<>();
    }

    /**
     * Unlike SearchResult, this constructor reads from object with no null check, so callers must
     * pass a non-null object; SearchResult drops nulls before calling it.
     */
    public VideoItem(JSONObject object) {
        this.name = object.optString("itemname");
        this.cover = object.optString("cover");
        this.tag = object.optString("tag");
        this.area = object.optString("area");
        this.starring = object.optString("starring");
        this.showTime = object.optString("showtime");
        this.vid = object.optString("vid");
        this.type = object.optString("type");
        this.from = object.optString("from");
        this.vtype = object.optString("vtype");
        JSONArray play = object.optJSONArray("play");
        sources = new ArrayList<>();
        if (play != null) {
            for (int i = 0; i < play.length(); i++) {
                JSONObject src = play.optJSONObject(i);
                PlaySource source = new PlaySource(src);
                // PlaySource(JSONObject) does not read a name or cover, so each source gets the
                // parent's values copied in.
                source.itemName = this.name;
                source.cover = this.cover;
                // contains uses equals, so a later entry with the same from is dropped. For
                // example, play entries with from values a, b, a give two sources, a and b, and
                // the first a is the one kept.
                if (!sources.contains(source)) {
                    sources.add(source);
                }
            }
        }
    }

    public static final class PlaySource {
        public String srcIcon;
        public String vid;
        public String from;
        public String vtype;
        public String srcName;

        public String itemName;
        public String cover;

        public PlaySource() {
        }

        public PlaySource(JSONObject object) {
            this.vid = object.optString("vid");
            this.from = object.optString("from");
            this.srcIcon = object.optString("srcicon");
            this.vtype = object.optString("vtype");
            this.srcName = object.optString("srcname");
        }

        /**
         * Two sources are equal when their from strings match; vid, vtype and the other fields are
         * ignored.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof PlaySource) {
                PlaySource src = (PlaySource) o;
                return this.from.equals(src.from);
            }
            return false;
        }
    }
}

/*
 * Plain holders with public fields and no logic. Their lists start empty rather than null, so code
 * iterating them, such as the fragments' adapters, needs no null check unless the filler stores
 * null.
 */
package com.torvizo.wkremote.client.hdlive;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Live models: the channel categories (/zhibo/m2), the shows now on air (/zhibo/cshow) and a
 * channel's programme list (/zhibo/gshow).
 */
public class HDModel {
    public String status;
    public String hash;
    /**
     * ClassifyFragment shows each HDClassify's cn as a group title and its tn as that group's
     * channels.
     */
    public List<HDClassify> channel = new ArrayList<HDClassify>();

    /** A category: its name, icon and channels. */
    public static class HDClassify {
        public String cn;
        public String ictype;
        public String icon;
        public String statid;
        public List<HDClassifyItem> tn = new ArrayList<HDClassifyItem>();
    }

    /** The shows now on air, one per channel. */
    public static class ChannelList {
        public List<ChannelItem> channels = new ArrayList<ChannelItem>();
    }

    /**
     * HistoryFragment matches wkid against stored channels and shows name as that channel's
     * current show.
     */
    public static class ChannelItem {
        public String wkid;
        public String name;
        public String time;
    }

    /** A part of a channel's day and its programmes. */
    public static class TimeGroup {
        public String time;
        public List<ProgramItem> programs = new ArrayList<ProgramItem>();
    }

    public static class ProgramItem {
        public String time;
        public String name;
    }
}

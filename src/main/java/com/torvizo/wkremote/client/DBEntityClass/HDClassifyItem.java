/*
 * Stores one live-channel row through SugarRecord, and builds VideoInfo objects of kind "live"
 * from it for playback.
 */
package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.video.VideoLauncher.VideoInfo;

import java.util.Date;

/**
 * Persisted live-channel entry; fields marked @Ignore are not stored.
 */
public class HDClassifyItem extends SugarRecord<HDClassifyItem>
{
    public int groupId;
    public String wkid;
    public String name;
    public String icon;
    public String intent;
    public String vst;
    public String dsm;
    public Date playerDate;
    public String dsj;
    @com.orm.dsl.Ignore
    public String use;
    public boolean isExpand;
    public String currentShow;

    public VideoInfo getVideoMutualAdapter(String type)
    {
        VideoInfo videoinfo = new VideoInfo();
        videoinfo.title = vst;
        videoinfo.kind = "live";
        videoinfo.from = dsm;
        // type must not be null; any value other than "vst" or "dsm" leaves source at whatever
        // VideoInfo sets by default.
        if (type.equals("vst"))
        {
            videoinfo.source = "vst";
        } else
        if (type.equals("dsm"))
        {
            videoinfo.source = "dsm";
        }
        videoinfo.category = icon;
        videoinfo.payload = intent;
        return videoinfo;
    }

    /**
     * Copies only the intent and the live kind, leaving title, source and category unset.
     */
    public VideoInfo getLiveIntentAdapter() {

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.payload = intent;
        videoInfo.kind = "live";
        return videoInfo;
    }
}

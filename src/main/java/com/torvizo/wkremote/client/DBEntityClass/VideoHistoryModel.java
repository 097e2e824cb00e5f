/*
 * Stores one watch-history row through SugarRecord, and converts between that row and the video
 * types. Two static adapters build rows from a VideoDetail: one with episode and progress data for
 * player control, one without. A third builds a row from a VideoInfo. getVideoMutualAdapter maps
 * the same five fields back in reverse, so a VideoInfo passed through both keeps its id, title,
 * source, cover and category. It drops the payload and rebuilds kind from videoFrom.
 */
package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.video.VideoLauncher.VideoInfo;

import java.util.Date;

public class VideoHistoryModel extends SugarRecord<VideoHistoryModel>
{

    public Date accuracyDate;
    public Date historyDate;
    public String videoFrom;
    public String videoName;
    public String videoPic;
    public String videoPType;
    public String videoPsid;
    public String videoVid;
    public boolean isValid;
    public String episodesTitle;
    public String episodesSid;
    public String contentType;
    public String newEpisode;
    public String intent;

    public int tnum;
    public boolean isPlayerControl;
    public String episode;

    public String redPointEpisode;
    public boolean isRedPoint;

    public int totalTime;
    public int playerProgress;
    public int currentEpisodeCount;
    /**
     * Excluded from the table, so it is always false on any row loaded from storage.
     */
    @com.orm.dsl.Ignore
    public boolean isFirstTitle;

    public VideoHistoryModel() {
    }

    /**
     * Fields not passed in keep their defaults, so isValid stays false here, unlike every static
     * adapter, which sets it true.
     */
    public VideoHistoryModel(Date accuracyDate, Date historyDate, String videoName, String videoFrom, String videoVid, String videoPic, 
            String videoPType)
    {
        this.accuracyDate = accuracyDate;
        this.historyDate = historyDate;
        this.videoName = videoName;
        this.videoFrom = videoFrom;
        this.videoVid = videoVid;
        this.videoPic = videoPic;
        this.videoPType = videoPType;
    }

    public static VideoHistoryModel getVideoEpisodesHistoryAdapter(com.torvizo.wkremote.client.video.VideoInfo.VideoDetail videodetail, com.torvizo.wkremote.client.video.VideoInfo.Episode episode)
    {
        VideoHistoryModel videohistorymodel = new VideoHistoryModel();
        videohistorymodel.videoName = videodetail.itemName;
        videohistorymodel.videoFrom = videodetail.from;
        videohistorymodel.videoVid = videodetail.vid;
        videohistorymodel.videoPsid = videodetail.moretvSid;
        videohistorymodel.videoPic = videodetail.pic;
        videohistorymodel.videoPType = videodetail.type;
        videohistorymodel.contentType = videodetail.contentType;
        videohistorymodel.newEpisode = videodetail.episode;
        videohistorymodel.intent = videodetail.payload;
        videohistorymodel.isValid = true;
        videohistorymodel.tnum = videodetail.episodeCount;
        videohistorymodel.isPlayerControl = true;

        // With no episode list, currentEpisodeCount stays 0.
        if (videodetail.episodes != null) {
            videohistorymodel.currentEpisodeCount = videodetail.episodes.size();
        }

        // A null episode leaves episode, episodesSid and episodesTitle null and playerProgress and
        // totalTime at 0.
        if (episode != null) {
            videohistorymodel.episode = episode.episode;
            videohistorymodel.episodesSid = episode.sid;
            videohistorymodel.episodesTitle = episode.episodeTitle;
            videohistorymodel.playerProgress = episode.position;
            videohistorymodel.totalTime = episode.total;
        }
        return videohistorymodel;
    }

    public static VideoHistoryModel getVideoHistoryAdapter(com.torvizo.wkremote.client.video.VideoInfo.VideoDetail videodetail)
    {
        VideoHistoryModel videohistorymodel = new VideoHistoryModel();
        videohistorymodel.videoName = videodetail.itemName;
        videohistorymodel.videoFrom = videodetail.from;
        videohistorymodel.videoVid = videodetail.vid;
        videohistorymodel.videoPsid = videodetail.moretvSid;
        videohistorymodel.videoPic = videodetail.pic;
        videohistorymodel.videoPType = videodetail.type;
        videohistorymodel.contentType = videodetail.contentType;
        videohistorymodel.tnum = videodetail.episodeCount;
        videohistorymodel.isValid = true;
        videohistorymodel.isPlayerControl = false;
        return videohistorymodel;
    }

    /**
     * Mirrors getVideoMutualAdapter field for field: videoName holds id, videoVid holds title,
     * videoPic holds category and videoPType holds cover.
     */
    public static VideoHistoryModel getVideoHistoryAdapter(VideoInfo videoInfo) {

        VideoHistoryModel videohistorymodel = new VideoHistoryModel();
        videohistorymodel.videoName = videoInfo.id;
        videohistorymodel.videoFrom = videoInfo.source;
        videohistorymodel.videoVid = videoInfo.title;
        videohistorymodel.videoPic = videoInfo.category;
        videohistorymodel.videoPType = videoInfo.cover;
        videohistorymodel.intent = videoInfo.payload;
        videohistorymodel.isValid = true;
        videohistorymodel.isPlayerControl = false;
        return videohistorymodel; 
    }

    public VideoInfo getVideoMutualAdapter()
    {
        VideoInfo videoinfo;
        videoinfo = new VideoInfo();
        videoinfo.id = videoName;
        videoinfo.title = videoVid;
        videoinfo.source = videoFrom;
        videoinfo.cover = videoPType;
        // videoFrom must not be null. For example, "vst" gives kind "vcd", and any other source,
        // such as "dsm", gives kind "dsm".
        if (videoFrom.equals("vst"))
        {
            videoinfo.kind = "vcd";
        } else
        {
            videoinfo.kind = "dsm";
        }
        videoinfo.category = videoPic;
        return videoinfo;
    }

}

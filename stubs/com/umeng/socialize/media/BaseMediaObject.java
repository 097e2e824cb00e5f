package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng Social SDK (not served): what music and a video to share have in common,
 * read by the sso files. Nothing in the app makes one.
 */
public abstract class BaseMediaObject implements UMediaObject {
    public UMImage thumbImage;
    private String url;
    private String thumbUrl;
    private String targetUrl;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }
}

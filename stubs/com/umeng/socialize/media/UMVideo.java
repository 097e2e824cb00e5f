package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng Social SDK's UMVideo (not served): a video to share, read by the sso files.
 * Nothing in the app makes one.
 */
public class UMVideo implements UMediaObject {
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

package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng Social SDK's UMImage (not served). The app makes it from a context alone
 * (the image argument was dropped from its calls), so it names no URL, file or title; prepare()
 * only marks it ready.
 */
public class UMImage implements UMediaObject {
    public boolean prepared;
    private String title;
    private String url;
    private String localPath;

    public UMImage(Context context) {
    }

    public void prepare() {
        prepared = true;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String toString() {
        return "image";
    }
}

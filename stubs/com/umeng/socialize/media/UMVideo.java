package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng Social SDK's UMVideo (not served): a video to share, read by the sso files.
 * Nothing in the app makes one.
 */
public class UMVideo extends BaseMediaObject {
}

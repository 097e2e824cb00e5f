package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng Social SDK's UMusic (not served): music to share, read by the sso files.
 * Nothing in the app makes one.
 */
public class UMusic extends BaseMediaObject {
}

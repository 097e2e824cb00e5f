package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng Social SDK's UMediaObject (not served): what a share carries besides its
 * text (an image, music, a video, a platform's share content).
 */
public interface UMediaObject {
}

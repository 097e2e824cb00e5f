package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the Umeng Social SDK's WeiXin chat share content (not served), with the obfuscated
 * members the app calls: field a is the title, b(String) the text, a(UMImage) the image and
 * a(String) the URL a tap on the message opens.
 */
public class WeiXinShareContent implements UMediaObject {
    public String a;
    private String text;
    private UMImage image;
    private String targetUrl;

    public void b(String text) {
        this.text = text;
    }

    public void a(UMImage image) {
        this.image = image;
    }

    public void a(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return a + " | " + text + " | " + targetUrl;
    }
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng Social SDK's SHARE_MEDIA enum (not served; the app names it under this
 * obfuscated name): the platforms the app shares to.
 */
public enum f {
    WEIXIN,
    WEIXIN_CIRCLE
}

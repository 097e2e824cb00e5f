package com.umeng.socialize.weixin.media;

/**
 * Stand-in for the Umeng Social SDK's WeiXin circle (moments) share content (not served): the same
 * members as a chat share, {@link WeiXinShareContent}.
 */
public class CircleShareContent extends WeiXinShareContent {
}

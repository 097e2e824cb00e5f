package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng Social SDK's SnsPlatform (not served): the platform entry a share
 * handler adds to {@link SocializeConfig}. It carries nothing here.
 */
public class SnsPlatform {
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng Social SDK's SocializeEntity (not served): the share session a service
 * hands its listeners when a share ends. It carries nothing here.
 */
public class SocializeEntity {
}

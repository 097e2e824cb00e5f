package com.torvizo.wkremote.client.control.extra;

/**
 * The iQiyi ("iqiyi") controller: the TCP 39621 command sender of control2.
 */
public class ExtraController extends com.torvizo.wkremote.client.control2.RemoteController {
}

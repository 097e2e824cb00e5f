package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's configuration (not served): the channel is kept in memory;
 * no update is ever checked.
 */
public class c {
    private static String channel;

    /** Sets the channel name. */
    public static void a(String channelName) {
        channel = channelName;
    }
}

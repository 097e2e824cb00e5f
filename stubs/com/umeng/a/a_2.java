package com.umeng.a;

/**
 * Stand-in for the Umeng analytics SDK's configuration (not served): the channel is kept in
 * memory and used for nothing else.
 */
public class a_2 {
    private static String channel;

    /** Sets the channel name. */
    public static void a(String channelName) {
        channel = channelName;
    }
}

/*
 * Returns the same fixed channel name for every caller and context.
 */
package com.torvizo.util;

import android.content.Context;

/**
 * 渠道号
 */
public final class ChannelUtil {
    /**
     * 本包的渠道(ApiBase.getBaseUrl 用同一个值区分测试渠道)
     */
    private static final String CHANNEL = "update2";

    public static String getChannel(Context context) {
        return CHANNEL;
    }
}

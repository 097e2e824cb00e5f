/*
 * Holds the extra keys that TucaoItemClickListener puts on the intent opening
 * TucaoCommentActivity. Each value equals its own constant name, so a key read with any other
 * string finds nothing.
 */
package com.torvizo.wkremote.client.video;

public final class VideoConstants {
    // intent key
    public static final String INTENT_KEY_TID = "INTENT_KEY_TID";
    public static final String INTENT_KEY_DID = "INTENT_KEY_DID";
    public static final String INTENT_KEY_COMMENT = "INTENT_KEY_COMMENT";
    public static final String INTENT_KEY_CREATE_TIME = "INTENT_KEY_CREATE_TIME";
    public static final String INTENT_KEY_SHARE = "INTENT_KEY_SHARE";
    public static final String INTENT_KEY_REMARK_NUM = "INTENT_KEY_REMARK_NUM";
    public static final String INTENT_KEY_IS_ZAN = "INTENT_KEY_IS_ZAN";

}

/*
 * Holds one string constant; the private constructor blocks instances from outside.
 */
package com.torvizo.wkremote.client.video;

/**
 * Analytics event names of the tucao screens.
 */
final class TucaoUmengKey {
    static final String TUCAO_COMMENT_PULL_REFRESH = "tsukkomi_comment_pull_refresh";

    private TucaoUmengKey() {
    }
}

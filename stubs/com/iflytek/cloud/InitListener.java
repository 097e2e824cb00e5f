package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's start-up callback (not served): 0 means ready.
 */
public interface InitListener {
    void onInit(int code);
}

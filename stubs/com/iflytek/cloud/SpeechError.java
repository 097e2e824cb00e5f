package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's error (not served): a code and its description.
 */
public class SpeechError extends Exception {

    public SpeechError(int code, String description) {
        super(description + " (" + code + ")");
    }
}

package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's recognition result (not served): the result's JSON.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}

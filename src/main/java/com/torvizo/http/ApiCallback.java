/*
 * Adapts the HTTP library's byte-level callbacks into two simpler ones that subclasses implement.
 */
package com.torvizo.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接口回调：把返回内容解析成 JSONObject 交给 onSuccess，请求或解析失败交给 onFailure
 */
public abstract class ApiCallback extends AsyncHttpResponseHandler {

    public abstract void onSuccess(JSONObject result);

    public abstract void onFailure(String message);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject result;
        try {
            // Catching Exception also covers a null body, so any unreadable reply ends in
            // onFailure.
            result = new JSONObject(new String(responseBody, getCharset()));
        } catch (Exception e) {
            onFailure(e.toString());
            return;
        }
        // Called outside the try so an exception from the subclass's own handler is not reported
        // as a parse failure.
        onSuccess(result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Without an error the message is the status, for example "HTTP 404".
        onFailure(error != null ? error.toString() : "HTTP " + statusCode);
    }
}

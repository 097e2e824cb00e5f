/*
 * Shared base for the HTTP API classes. On first use the constructor caches the channel, app
 * version code, device id, model and OS release in static fields. The static helpers then build
 * query strings and RequestParams from those cached values. Because the fields are static, every
 * subclass and every later call sees what the first constructor with a non-null context stored.
 * Responses reach callers through the three-method Callback, either straight from the HTTP library
 * via JsonResponseHandler or unwrapped from a data field via JsonCallbackWrapper.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.ApiCallback;
import com.torvizo.util.ChannelUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api 基类
 */
public class ApiBase {
    /**
     * 缓存的设备号
     */
    protected static String deviceId;
    /**
     * 缓存机型
     */
    protected static String model;
    /**
     * 缓存版本号
     */
    protected static String osVersion;
    /**
     * 渠道
     */
    protected static String channel;
    /**
     * 应用版本
     */
    protected static int versionCode;

    /**
     * Fills the static cache only while channel is still empty and a context is given, so later
     * constructions skip all lookups. A failed package lookup stores -1 as versionCode. Any
     * exception from getDeviceId, such as a missing phone-state permission, leaves deviceId null.
     */
    public ApiBase(Context context) {
        if (TextUtils.isEmpty(channel) && context != null) {
            channel = ChannelUtil.getChannel(context);
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) {
                versionCode = -1;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    deviceId = tm.getDeviceId();
                } catch (Exception ignore) {
                }
            }
            model = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
        }
    }

    /**
     * 接口域名，测试渠道使用测试域名
     *
     * @return url
     */
    public static String getBaseUrl() {
        // The fixed literal is trimmed, lowercased and compared with the test channel marker;
        // "update2" does not match it, so the regular host is returned.
        String url = "update2";
        return url.trim().toLowerCase().equals("zhegequdaoshiceshi") ? "http://test.api.tvremote.example" : "http://api.tvremote.example";
    }

    /**
     * 渠道版本号
     *
     * @param context origin
     * @return query
     */
    public static String getQueryString(Context context) {
        // Reuses the cache when a channel exists and versionCode is positive; for example, channel
        // abc with version 12 gives ?c=abc&v=12&dev=android. Otherwise the channel and version are
        // reloaded from the context, which also refreshes the shared static fields. With no cache
        // and a null context the result is null. A -1 version from a failed lookup still goes into
        // the string and forces a reload on the next call.
        if (!TextUtils.isEmpty(channel) && !(versionCode <= 0)) {
            return "?c=" + channel + "&v=" + versionCode + "&dev=android";
        } else if (context != null) {
            channel = ChannelUtil.getChannel(context);

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) {
                versionCode = -1;
            }
            return "?c=" + channel + "&v=" + versionCode + "&dev=android";
        }

        return null;
    }

    /**
     * 构建公共部分
     *
     * @return
     */
    protected static RequestParams buildParams() {
        // Values come straight from the static cache, so until a constructor has run with a
        // context the device fields are null and v is 0.
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("phonetype", model);// model
        params.put("osver", osVersion);// osVersion
        params.put("c", channel);// channel
        params.put("v", versionCode);// versionCode
        params.put("dev", "android");
        return params;
    }

    /**
     * 默认域名参数
     *
     * @return
     */
    protected static String getChannelQuery() {
        // Uses a fixed channel value instead of the cached channel; only the version comes from
        // the cache.
        return "?c=googleplayen&v=" + versionCode + "&dev=android";
    }

    /**
     * The handlers below route each response to one of these: onObject or onArray for a JSON body,
     * onError for any failure.
     */
    public interface Callback {
        void onObject(JSONObject response);

        void onArray(JSONArray response);

        void onError(Throwable throwable);
    }

    public static final class JsonResponseHandler extends JsonHttpResponseHandler {
        private Callback callback;

        public JsonResponseHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void onProgress(int i, int i1) {
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (callback != null) {
                callback.onObject(response);
            }
        }

        /**
         * Every failure variant drops the status code and error body and passes on only the
         * throwable.
         */
        @Override
        public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (callback != null) {
                callback.onError(throwable);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (callback != null) {
                callback.onError(throwable);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            if (callback != null) {
                callback.onError(throwable);
            }
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            if (callback != null) {
                callback.onArray(response);
            }
        }
    }

    /**
     * Adapts ApiCallback to Callback by unwrapping the response's data field instead of passing
     * the whole body.
     */
    public static final class JsonCallbackWrapper extends ApiCallback {
        private Callback callback;

        public JsonCallbackWrapper(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(JSONObject jsonObject) {
            if (callback != null) {
                try {
                    // JSONObject.get throws when data is missing. A data value that is neither
                    // array nor object, such as a string, is also reported as a parse error.
                    Object data = jsonObject.get("data");
                    if (data instanceof JSONArray) {
                        callback.onArray((JSONArray) data);
                    } else if (data instanceof JSONObject) {
                        callback.onObject((JSONObject) data);
                    } else {
                        callback.onError(new Throwable("Json parse error"));
                    }
                } catch (JSONException e) {
                    callback.onError(new Throwable("Json parse error"));
                }
            }
        }

        @Override
        public final void onFailure(String s) {
            if (callback != null) {
                callback.onError(new Throwable(s));
            }
        }
    }
}

/*
 * Client for the app store endpoints. Each static method builds a URL from the base host, a path,
 * the fixed-channel query and its own parameters, then hands it to HttpClient2 with a handler that
 * turns the reply into Callback calls. The list and detail requests go through
 * JsonCallbackWrapper, so callers get the data field. Search and the installed-app upload use
 * JsonResponseHandler and get the raw body. The version in every query comes from ApiBase's static
 * cache, which the constructor run by getInstance fills.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.URLEncoder;
import java.util.List;

public class AppStoreApi extends ApiBase {
    private static AppStoreApi instance;
    private static String phoneId;

    private AppStoreApi(Context context) {
        super(context);
    }

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static AppStoreApi getInstance(Context context) {
        // Double-checked creation; only the first call's context is used, and its constructor
        // fills ApiBase's cache.
        if (instance == null) {
            synchronized (AppStoreApi.class) {
                if (instance == null) {
                    instance = new AppStoreApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载新应用
     *
     * @param page     页数
     * @param callback 回调
     */
    public static void loadNewApps(int page, ApiBase.Callback callback) {
        // Pages are fixed at 30 items and zero-based: page 2 requests start=60&num=30.
        String url = getBaseUrl() + "/appstore/new1" + getChannelQuery() + "&start=" + page * 30 + "&num=30";
        HttpClient2.getInstance().getJson(url, null, new JsonCallbackWrapper(callback), true);
    }

    /**
     * 热门应用
     *
     * @param page     页数
     * @param callback 回调
     */
    public static void loadHotApps(int page, Callback callback) {
        String url = getBaseUrl() + "/appstore/hot1" + getChannelQuery() + "&start=" + page * 30 + "&num=30";
        HttpClient2.getInstance().getJson(url, null, new JsonCallbackWrapper(callback), true);
    }

    /**
     * 搜索
     *
     * @param name     keyword
     * @param callback 回调
     */
    public static void search(String name, Callback callback) {
        // The keyword is URL-encoded as UTF-8; if encoding throws, the keyword is appended
        // unchanged.
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception ignore) {
        }
        String url = getBaseUrl() + "/appstore/search1" + getChannelQuery() + "&name=" + name;
        // Uses the raw response handler, so the callback receives the whole JSON body rather than
        // its data field.
        HttpClient2.getInstance().get(url, null, new JsonResponseHandler(callback));
    }

    /**
     * 加载热词
     *
     * @param callback 回调
     */
    public static void loadKeywords(Callback callback) {
        String url = getBaseUrl() + "/appstore/key1" + getChannelQuery();
        HttpClient2.getInstance().getJson(url, null, new JsonCallbackWrapper(callback), true);
    }

    /**
     * 分类应用
     *
     * @param page     页数
     * @param type     分类
     * @param callback 回调
     */
    public static void loadAppsByType(int page, int type, Callback callback) {
        // Same 30-item paging as the other lists, with the category number added as type.
        String url = getBaseUrl() + "/appstore/apptype1" + getChannelQuery() + "&type=" + type + "&start=" + page * 30 + "&num=30";
        HttpClient2.getInstance().getJson(url, null, new JsonCallbackWrapper(callback), true);
    }

    /**
     * 应用详情
     *
     * @param appId    应用id
     * @param callback 回调
     */
    public static void loadDetail(String appId, Callback callback) {
        String url = getBaseUrl() + "/appstore/detail1" + getChannelQuery() + "&pkg=" + appId;
        HttpClient2.getInstance().getJson(url, null, new JsonCallbackWrapper(callback), true);
    }

    /**
     * 我的应用
     *
     * @param context  context
     * @param pkgs     安装的应用列表
     * @param callback 回调
     */
    public static void loadMyApps(Context context, List<String> pkgs, Callback callback) {
        // phoneId is looked up once and kept statically. It defaults to Unknown when there is no
        // TelephonyManager or getDeviceId throws, and spaces become underscores. A null device id
        // makes replace throw, leaving phoneId null so the lookup runs again next time.
        if (TextUtils.isEmpty(phoneId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneId = "Unknown";
            if (tm != null) {
                try {
                    phoneId = tm.getDeviceId();
                    phoneId = phoneId.replace(" ", "_");
                } catch (Exception ignore) {
                }
            }
        }
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        // Unknown unless a connected device with an address and a non-empty model is known; the
        // model has its spaces replaced, so Box A1 becomes Box_A1.
        String tvType = (device == null || device.address == null || device.detail == null)
                || (TextUtils.isEmpty(device.detail.model))
                ? "Unknown" : device.detail.model.replace(" ", "_");
        String url = getBaseUrl() + "/appstore/my1" + getChannelQuery();
        // The package names are sent as one JSON array string in the jsons form field, for example
        // ["a.b","c.d"].
        String jsonApps = new Gson().toJson(pkgs);
        RequestParams params = new RequestParams();
        params.put("jsons", jsonApps);
        params.put("phoneid", phoneId);
        params.put("tvtype", tvType);
        HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
    }

}

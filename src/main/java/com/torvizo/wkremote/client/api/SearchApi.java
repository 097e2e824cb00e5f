/*
 * Sends the global search, recommendation and search-tip requests under /search through the shared
 * HttpClient2, with results going to a Callback via the JSON handlers. searchGlobal reads the
 * current source and the video channel list from RemoteConfig and posts them as a deduplicated
 * srcs list in the jsons field. The other two methods are plain GETs with query parameters.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.torvizo.http.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchApi extends ApiBase{
	private static SearchApi instance = null;
	private SearchApi(Context context) {
		super(context);
	}

	public static SearchApi getInstance(Context context){
		if (instance == null)
		{
			synchronized (SearchApi.class)
			{
				if (instance == null)
				{
					instance = new SearchApi(context);
				}
			}
		}
		return instance;
	}

	public static void searchGlobal(String keyword, String type, Callback callback) {
    // The source value sent is RemoteConfig's getChannelQuery() result, URL-encoded below.
    RemoteConfig instance = RemoteConfig.getInstance();
    String src = instance.getChannelQuery();
		String utf8Keyword;
		String utf8Type;
    String utf8Src;
		try {
			// A null keyword or type throws from URLEncoder.encode before any request; an encoding
			// exception returns without calling back.
			utf8Keyword = URLEncoder.encode(keyword, "utf-8");
			utf8Type = URLEncoder.encode(type, "utf-8");
      utf8Src = URLEncoder.encode(src, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		if (TextUtils.isEmpty(utf8Keyword)) {
			return;
		}

		List<RemoteConfig.ChannelItem> channels = instance.getVideoChannels();
		Map<String, List<String>> bodies = new HashMap<>();
		List<String> list = new ArrayList<>();
    // The srcs list is built only when the source is known and channels exist. It starts with the
    // current source, then adds each channel key not yet present. For example, source a with
    // channels [b, a, c] gives [a, b, c].
    if (!RemoteConfig.isUnknown(utf8Src) && !channels.isEmpty()) {
      list.add(utf8Src);
      for (RemoteConfig.ChannelItem c : channels) {
        if (!list.contains(c.key)) {
          list.add(c.key);
				}
			}
		}

    // With no list, jsons is still sent, as an empty string.
    String json = "";
		if (!list.isEmpty()) {
			bodies.put("srcs", list);
			json = new com.google.gson.Gson().toJson(bodies);
		}
		String url = getBaseUrl() + "/search/m1" + getChannelQuery() + "&n=" + utf8Keyword + "&src=" + utf8Src
			+"&type="+utf8Type;
    new StringBuilder("requestGlobalSearch == ").append(url).append(" == POST_JSONS == ").append(json);
		RequestParams params = new RequestParams();
		params.put("jsons", json);
		HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
	}


	public static void loadRecommend(final Callback callback) {
    RemoteConfig instance = RemoteConfig.getInstance();
    String src = instance.getChannelQuery();
    // Here src is appended without encoding, unlike in searchGlobal.
    String url = getBaseUrl() + "/search/tuijian1" + getChannelQuery() + "&src=" + src;
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback), true);
	}

	public static void loadSearchTips(String keyword, String type, Callback callback) {
		String utf8Keyword;
		String utf8Type;
		try {
			utf8Keyword = URLEncoder.encode(keyword, "utf-8");
			utf8Type = URLEncoder.encode(type, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}

		// Rejects an empty keyword; encoding a non-empty string never yields an empty one.
		if (TextUtils.isEmpty(utf8Keyword)) {
			return;
		}

		String url = getBaseUrl() + "/search/tips" + getChannelQuery() + "&key=" + utf8Keyword+"&type="+utf8Type;
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback),true);
	}
}

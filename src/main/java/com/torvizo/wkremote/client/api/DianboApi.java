/*
 * Builds requests for the video-on-demand endpoints under /dianbo and sends them through the
 * shared HttpClient2, handing JSON results to a Callback via JsonResponseHandler or
 * JsonCallbackWrapper. Every request method is static and builds its URL from getBaseUrl() plus
 * getChannelQuery(), except the history update. POST bodies are a Gson-serialized map sent as one
 * form field named jsons. The lazily created instance carries a Handler and a pendingTask slot for
 * deferring tips lookups with SearchTipsTask.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.video.VideoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DianboApi extends ApiBase {
	private static DianboApi instance = null;

	private DianboApi(Context context) {
		super(context);
	}

	/**
	 * Creates the instance on the first call; later calls ignore their context and return that
	 * first instance.
	 */
	public static DianboApi getInstance(Context context){
		if (instance == null)
		{
			synchronized (DianboApi.class)
			{
				if (instance == null)
				{
					instance = new DianboApi(context);
				}
			}
		}
		return instance;
	}

	public static void searchDianbo(String keyword, List<String> sources, final Callback callback) {
		// With an empty keyword or no source, nothing is sent and the callback is never invoked.
		if (TextUtils.isEmpty(keyword) || (sources == null) || (sources.size() <= 0)) {
			return;
		}
		String utf8Keyword = null;
		try {
			utf8Keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If encoding failed, utf8Keyword is still null, so this check also ends the call
		// silently.
		if (TextUtils.isEmpty(utf8Keyword)) {
			return;
		}
		// Only the first source goes in the query string, unencoded; the full list travels in the
		// body. For example, sources [a, b] give &src=a and jsons {"srcs":["a","b"]}.
		String url = getBaseUrl() + "/dianbo/search1" + getChannelQuery() + "&n=" + utf8Keyword +"&src="+sources.get(0);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		RequestParams params = new RequestParams();

		Map<String, List<String>> bodies = new HashMap<>();
		bodies.put("srcs", sources);
		String json = gson.toJson(bodies);
		if (!TextUtils.isEmpty(json)) {
			params.put("jsons", json);
			HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
		}
	}

	public static void loadSearchSuggest(final Callback callback) {
		String url = getBaseUrl() + "/dianbo/searchsuggest1" + getChannelQuery();
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback),true);
	}

	public static void loadCategory(String src, final Callback callback) {
		// src is the path itself, appended right after the base URL.
		String url = getBaseUrl() + src + getChannelQuery();
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback),true);
	}

	public static void loadMain(String src, final Callback callback) {
		String url = getBaseUrl() + "/dianbo/main1" + getChannelQuery() +"&src="+src;
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback),true);
	}

	/**
	 * The sent keys differ from the parameter names: from goes under starring, cronus under from,
	 * and pid under srcpage.
	 */
	public static void loadDetail(String vid, String from, String videoType, String cronus, String pid, final Callback callback){
		Map<String, String> bodies = new HashMap<>();
		bodies.put("vid", vid);
		bodies.put("starring", from);
		bodies.put("type", videoType);
		bodies.put("from", cronus);
		bodies.put("srcpage",pid);
		String json = new com.google.gson.Gson().toJson(bodies);
		RequestParams params = new RequestParams();
		params.put("jsons", json);
		String url = getBaseUrl() + "/dianbo/detail1" + getChannelQuery();
		HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
	}

	/**
	 * Groups history entries by videoFrom into {source: [{key: vid, value: episode}, ...]}. For
	 * example, two entries from x and one from y give key x with two tags and key y with one. An
	 * empty list posts {}.
	 */
	public static void updateHistory(List<VideoHistoryModel> listModels,
                                   final Callback callback) {
		Map<String, List<VideoInfo.Tag>> bodies = new HashMap<>();
		for (VideoHistoryModel model : listModels) {
			if (!bodies.containsKey(model.videoFrom)) {
				bodies.put(model.videoFrom, new ArrayList<VideoInfo.Tag>());
			}
		}
		// The second pass finds each entry's bucket by scanning the keys; break stops at the
		// single match.
		for (VideoHistoryModel model : listModels) {
			for (String videoFrom : bodies.keySet()) {
				if (model.videoFrom.equals(videoFrom)) {
					VideoInfo.Tag tag = new VideoInfo.Tag();
					tag.key = model.videoVid;
					tag.value = model.episode;
					bodies.get(videoFrom).add(tag);
					break;
				}
			}
		}
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(bodies);
		RequestParams params = new RequestParams();
		params.put("jsons", json);
		// No channel query is added to this URL, unlike the other endpoints here.
		String url = getBaseUrl() + "/dianbo/update1";
		HttpClient2.getInstance().post(url, params, new JsonResponseHandler(callback));
	}

	public static void loadSearchTips(String keyword, final Callback callback) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		String utf8Keyword;
		try {
			utf8Keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Unlike searchDianbo, this returns at once when encoding fails.
			return;
		}
		String url = getBaseUrl() + "/dianbo/searchtips" + getChannelQuery() + "&key=" + utf8Keyword;
		HttpClient2.getInstance().get(url, null, new JsonCallbackWrapper(callback), false);
	}

	/**
	 * Created on the thread that builds the instance; the Handler() constructor needs that thread
	 * to have a Looper.
	 */
	public Handler handler = new Handler();
	/**
	 * Slot for a scheduled SearchTipsTask; it starts as null.
	 */
	public SearchTipsTask pendingTask = null;
	/**
	 * Captures a keyword and callback so that a loadSearchTips call can be posted to the handler
	 * and run later.
	 */
	public final class SearchTipsTask implements Runnable {
		private String keyword;
		private Callback callback;

		public SearchTipsTask(String keyword, Callback callback) {
			this.keyword = keyword;
			this.callback = callback;
		}
		@Override
		public void run() {
			loadSearchTips(keyword, callback);
		}
	}

}

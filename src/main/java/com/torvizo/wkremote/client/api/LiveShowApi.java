/*
 * Sends GET requests to the live-show endpoints under /zhibo through the shared HttpClient2. The
 * caller's ApiCallback is passed straight through without a JSON wrapper. The singleton only
 * supplies a context to ApiBase.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.ApiCallback;
import com.torvizo.http.HttpClient2;

public class LiveShowApi extends ApiBase {
	private static LiveShowApi instance = null;
	private LiveShowApi(Context context) {
		super(context);
	}

	public static LiveShowApi getInstance(Context context){
		if (instance == null)
		{
			synchronized (LiveShowApi.class)
			{
				if (instance == null)
				{
					instance = new LiveShowApi(context);
				}
			}
		}
		return instance;
	}

	public static void loadLiveShows(ApiCallback callback) {
		String url = getBaseUrl() + "/zhibo/cshow" + getChannelQuery();
		HttpClient2.getInstance().get(url, null, callback, true);
	}

	public static void loadLiveShow(String wkid, ApiCallback callback) {
		// wkid is appended as it is, without URL encoding.
		String url = getBaseUrl() + "/zhibo/gshow" + getChannelQuery()+"&wkid="+wkid;
		HttpClient2.getInstance().get(url, null, callback, false);
	}
}

/*
 * Fetches the initial settings with a GET to /setting/init. It sends the parameters from
 * buildParams() and passes the result to the caller's ApiCallback.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.torvizo.http.ApiCallback;
import com.torvizo.http.HttpClient2;

public class SettingApi extends ApiBase{

	private static SettingApi instance = null;

	private SettingApi(Context context) {
		super(context);
	}

	public static SettingApi getInstance(Context context){
		if (instance == null)
		{
			synchronized (SettingApi.class)
			{
				if (instance == null)
				{
					instance = new SettingApi(context);
				}
			}
		}
		return instance;
	}

	/**
	 * This URL carries no channel query; the parameters come from buildParams() instead.
	 */
	private static String settingInitUrl() {
		return getBaseUrl() + "/setting/init";
	}

	public static void initSettings(ApiCallback callBack) {
		settingInitUrl();
		HttpClient2.getInstance().get(settingInitUrl(), buildParams(), callBack, false);
	}
}

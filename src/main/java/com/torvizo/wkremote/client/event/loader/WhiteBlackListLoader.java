/*
 * Fetches white and black lists from the API server and posts them on the shared bus as a
 * WhiteBlackList. fetch builds the query by hand from the app's version code, channel and
 * platform, falling back to -1 and "unknown" without a context. The callback reads status, hash
 * and the two arrays, treats a missing array as empty and skips entries that cannot be read as
 * strings.
 */
package com.torvizo.wkremote.client.event.loader;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.torvizo.http.ApiCallback;
import com.torvizo.http.HttpClient2;
import com.torvizo.util.ChannelUtil;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WhiteBlackListLoader {
    private static final String WBLIST_URL = ApiBase.getBaseUrl() + "/mytv/wblist";

    public static void fetch(Context context) {
        int version = -1;
        String channel = "unknown";
        if (context != null) {
            channel = ChannelUtil.getChannel(context);
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pi.versionCode;
            } catch (Exception e) {
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(WBLIST_URL).append("?");
        // For example, version 42 and channel "store" give the query ?v=42&c=store&dev=android
        // after the list path.
        sb.append("v=").append(version).append("&c=").append(channel).append("&dev=android");
        HttpClient2.getInstance().get(sb.toString(), null, new WhiteBlackListCallback(), true);
    }

    private static final class WhiteBlackListCallback extends ApiCallback {
        @Override
        public final void onSuccess(JSONObject result) {
            if (result == null) {
                return;
            }
            WhiteBlackList wbl = new WhiteBlackList();
            try {
                // A missing or non-integer status, or a missing hash or data, stops parsing here,
                // but the partly filled object is still posted.
                wbl.status = result.getInt("status");
                wbl.hash = result.getString("hash");
                JSONObject data = result.getJSONObject("data");
                JSONArray white;
                JSONArray black;
                try {
                    // A missing list falls back to an empty array, so the other list can still be
                    // read.
                    white = data.getJSONArray("white");
                } catch (JSONException e) {
                    white = new JSONArray();
                }
                try {
                    black = data.getJSONArray("black");
                } catch (JSONException e) {
                    black = new JSONArray();
                }
                for (int i = 0; i < white.length(); i++) {
                    try {
                        String item = white.getString(i);
                        wbl.white.add(item);
                    } catch (JSONException e) {
                    }
                }
                for (int i = 0; i < black.length(); i++) {
                    try {
                        String item = black.getString(i);
                        wbl.black.add(item);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBusHolder.getBus().post(wbl);
        }

        @Override
        public final void onFailure(String message) {
        }
    }

    public static final class WhiteBlackList {
        public int status;
        public String hash;
        /**
         * white keeps order and duplicates, while black is a set, so repeated entries collapse and
         * order is lost.
         */
        public List<String> white = new ArrayList<String>();
        public Set<String> black = new HashSet<String>();
    }
}

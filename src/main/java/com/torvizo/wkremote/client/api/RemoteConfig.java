/*
 * Process-wide holder of the remote configuration. The callback field, a ConfigResponseHandler,
 * fills config and the loaded flag, and the getters read config, the saved preferences and string
 * resources. Callers must set the public context before the getters are useful; with a null
 * context they return Unknown or empty lists. Parameter getters prefer a saved preference, then
 * the server's setting section, then a resource default. The channel list getters read the JSON
 * arrays the handler cached in preferences.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息 单例
 */
public class RemoteConfig {
    private static RemoteConfig instance = null;
    /**
     * Handler that writes config and loaded on this instance when a config response arrives.
     */
    public ApiBase.Callback callback = new ConfigResponseHandler(this);
    public Context context = null;
    /**
     * Set by the handler on its first response so the saved parameters are seeded only once.
     */
    boolean loaded = false;
    /**
     * Keyed by section name: switch, uishow and setting; null until the first response.
     */
    Map<String, JSONObject> config = null;

    private RemoteConfig() {
    }

    /**
     * 获取单例
     *
     * @return self
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * uishow 配置中的 ui_chouti 列表
     *
     * @return 非空项列表，无数据时为 null
     */
    public final List<String> getBaseUrl() {
        // Collects the non-empty strings of uishow.ui_chouti, so [a, "", b] gives [a, b]. A
        // missing config, section or array, or an array with only empty strings, gives null rather
        // than an empty list.
        if (config == null) {
            return null;
        }
        JSONObject uiShow = config.get("uishow");
        if (uiShow == null) {
            return null;
        }
        JSONArray strings = uiShow.optJSONArray("ui_chouti");
        if (strings == null) {
            return null;
        }
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < strings.length(); i++) {
            if (!TextUtils.isEmpty(strings.optString(i))) {
                urlList.add(strings.optString(i));
            }
        }
        if (urlList.isEmpty()) {
            return null;
        } else {
            return urlList;
        }
    }

    /**
     * 直播参数
     *
     * @return params
     */
    public final String buildParams() {
        // Resolution order for the live parameter: a null context gives Unknown; otherwise a saved
        // live_channel wins, then a non-empty setting.set_zhibo, then the live_channel_default
        // resource. With nothing saved and no set_zhibo, the resource default is returned.
        String extra;
        if (context == null) {
            extra = "Unknown";
        } else {
            extra = PrefUtil.getString(context, "live_channel");
            if (TextUtils.isEmpty(extra)) {
                extra = context.getString(R.string.live_channel_default);
                if (config == null) {
                    return extra;
                }
                JSONObject setting = config.get("setting");
                if (setting == null) {
                    return extra;
                }
                String set_zhibo = setting.optString("set_zhibo");
                if (TextUtils.isEmpty(set_zhibo)) {
                    return extra;
                }
                return set_zhibo;
            }
        }
        return extra;
    }

    /**
     * 点播参数
     *
     * @return param
     */
    public final String getChannelQuery() {
        // Same order as buildParams for the video parameter, using video_channel and
        // setting.set_dianbo.
        String extra;
        if (context == null) {
            return "Unknown";
        } else {
            extra = PrefUtil.getString(context, "video_channel");
            if (TextUtils.isEmpty(extra)) {
                extra = context.getString(R.string.video_channel_default);
                if (config == null) {
                    return extra;
                }
                JSONObject setting = config.get("setting");
                if (setting == null) {
                    return extra;
                }
                String set_dianbo = setting.optString("set_dianbo");
                if (TextUtils.isEmpty(set_dianbo)) {
                    return extra;
                }
                return set_dianbo;
            }
        }
        return extra;
    }

    /**
     * 检测未知
     */
    public static boolean isUnknown(String value) {
        // Matches both empty values and the Unknown marker the getters above return when there is
        // no context.
        return TextUtils.isEmpty(value) || value.equals("Unknown");
    }

    /**
     * 获取直播频道
     */
    public final List<ChannelItem> getLiveChannels() {
        // A cached list that fails to parse yields an empty list, not the default; the single
        // default item is used only when nothing is cached. Entries without both key and name are
        // skipped, and a bad entry is logged without stopping the loop.
        if (context == null) {
            return new ArrayList<>();
        }
        List<ChannelItem> liveChannelItems = new ArrayList<>();
        String liveChannelCache = PrefUtil.getString(context, "live_channels");

        if (!TextUtils.isEmpty(liveChannelCache)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(liveChannelCache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String key = jsonObject.optString("key");
                        String name = jsonObject.optString("name");
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                            liveChannelItems.add(new ChannelItem(key, name));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            liveChannelItems.add(new ChannelItem(
                    context.getResources().getString(R.string.live_channel_default),
                    context.getResources().getString(R.string.live_channel_default_option)));
        }
        return liveChannelItems;
    }

    /**
     * 获取点播频道
     *
     * @return 频道列表
     */
    public final List<ChannelItem> getVideoChannels() {
        if (context == null) {
            return new ArrayList<>();
        }
        List<ChannelItem> videoChannelItems = new ArrayList<>();
        String videoChannelCache = PrefUtil.getString(context, "video_channels");

        if (!TextUtils.isEmpty(videoChannelCache)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(videoChannelCache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // Unlike the live list, entries are not filtered, so a missing key or name
                        // becomes an empty string in the item.
                        videoChannelItems.add(new ChannelItem(jsonObject.optString("key"), jsonObject.optString("name")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            videoChannelItems.add(new ChannelItem(
                    context.getResources().getString(R.string.video_channel_default),
                    context.getResources().getString(R.string.video_channel_default_option)
            ));
        }
        return videoChannelItems;
    }

    /**
     * 频道项
     */
    public static final class ChannelItem {
        public String key;
        public String name;

        public ChannelItem() {
        }

        public ChannelItem(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }
}

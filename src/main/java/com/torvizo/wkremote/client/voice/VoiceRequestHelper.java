/*
 * Builds request data for the voice service from the remote config.
 */
package com.torvizo.wkremote.client.voice;

import com.google.gson.Gson;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoiceRequestHelper extends ApiBase {

    /**
     * Example: channels with keys k1 and k2 give {"srcs":["k1","k2"]}; with no channels the result
     * is an empty string, which VoiceDialog still posts as jsons.
     */
    static String buildSrcsJson() {
        final List<RemoteConfig.ChannelItem> channels = RemoteConfig.getInstance().getVideoChannels();
        final Map<String, Object> map = new HashMap<String, Object>();
        final List<String> list = new ArrayList<String>();
        if (!channels.isEmpty()) {
            for (RemoteConfig.ChannelItem item : channels) {
                list.add(item.key);
            }
        }

        if (!list.isEmpty()) {
            map.put("srcs", list);
            Gson gson = new Gson();
            return gson.toJson(map);
        }
        return "";
    }

    protected VoiceRequestHelper() {
        super(null);
    }
}

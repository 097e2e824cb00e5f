/*
 * Receives the remote configuration response for RemoteConfig and replaces the owner's in-memory
 * config with the switch, uishow and setting sections. It seeds the saved live and video
 * parameters once, caches the channel lists in the preference file, and then posts a Defaults
 * event. Errors and array responses are ignored, so a failed fetch keeps whatever config and
 * cached lists were there.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigResponseHandler implements ApiBase.Callback {
    final RemoteConfig owner;

    ConfigResponseHandler(RemoteConfig _t) {
        owner = _t;
    }

    @Override
    public void onObject(JSONObject response) {
        // Nothing is stored until the owner has a context, because the preference writes need one.
        if (owner.context != null) {
            if (null == owner.config) {
                owner.config = new HashMap<>();
            } else {
                owner.config.clear();
            }
            JSONObject switchObj = response.optJSONObject("switch");
            JSONObject ui_show = response.optJSONObject("uishow");
            JSONObject setting = response.optJSONObject("setting");
            // Missing sections are stored as null values. The sections must be in config before
            // buildParams and getChannelQuery run below, since those read set_zhibo and set_dianbo
            // from it.
            owner.config.put("switch", switchObj);
            owner.config.put("uishow", ui_show);
            owner.config.put("setting", setting);

            SharedPreferences pref = owner.context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            // Only the first response in the process seeds the parameters, and only when no value
            // is saved yet, so an existing saved value is never overwritten.
            if (!owner.loaded) {
                owner.loaded = true;
                String whatLive = PrefUtil.getString(owner.context, "live_channel");
                if (TextUtils.isEmpty(whatLive)) {
                    whatLive = owner.buildParams();
                    edit.putString("live_channel", whatLive);
                }
                String videoChannel = PrefUtil.getString(owner.context, "video_channel");
                if (TextUtils.isEmpty(videoChannel)) {
                    videoChannel = owner.getChannelQuery();
                    edit.putString("video_channel", videoChannel);
                }
            }

            JSONArray uiZhibo = null;
            if (owner.config != null) {
                JSONObject object = owner.config.get("uishow");
                uiZhibo = object == null ? null : object.optJSONArray("ui_zhibo");
            }
            // An absent ui_zhibo or ui_dianbo array leaves the previously cached list in place.
            if (null != uiZhibo) {
                edit.putString("live_channels", uiZhibo.toString());
            }

            JSONArray uiDianbo = null;
            if (owner.config != null) {
                JSONObject object = owner.config.get("uishow");
                uiDianbo = object == null ? null : object.optJSONArray("ui_dianbo");
            }
            if (null != uiDianbo) {
                edit.putString("video_channels", uiDianbo.toString());
            }
            // All writes go out in one apply, which updates the in-memory preferences before the
            // event is posted.
            edit.apply();
            EventBusHolder
                    .getBus()
                    .post(new Defaults());
        }
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onArray(JSONArray array) {
    }
}

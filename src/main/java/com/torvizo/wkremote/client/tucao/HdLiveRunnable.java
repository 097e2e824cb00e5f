/*
 * Opens a live channel that the web page asked for. Invoke in TucaoWebView posts this runnable to
 * the activity's main-thread Handler, so it does not run on the JavaScript bridge thread. It
 * copies the payload into an HDClassifyItem and chooses a ChannelPlayer call by the use field. It
 * then calls switchToPanel on FloatDpadController and passes an event name to f.a.
 */
package com.torvizo.wkremote.client.tucao;

import android.text.TextUtils;

import com.umeng.a.f;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.hdlive.ChannelPlayer;

import org.json.JSONException;
import org.json.JSONObject;

final class HdLiveRunnable implements Runnable {

    final TucaoWebView activity;
    final JSONObject payload;

    HdLiveRunnable(TucaoWebView activity, JSONObject jsonObject) {
        super();
        this.activity = activity;
        payload = jsonObject;
    }

    @Override
    public final void run(){
        try {
            HDClassifyItem item = new HDClassifyItem();
            // name is required: getString throws if it is missing, the catch only prints the
            // trace, and no channel opens.
            item.name = payload.getString("name");
            item.dsj = payload.optString("dsj");
            item.dsm = payload.optString("dsm");
            item.vst = payload.optString("vst");
            item.use = payload.optString("use");
            // An empty or missing use falls back to openChannel with the string from
            // RemoteConfig.buildParams. Otherwise use itself names the type passed to
            // openChannelByType.
            if (TextUtils.isEmpty(item.use)) {
                String deviceType = RemoteConfig.getInstance().buildParams();
                ChannelPlayer.getInstance();
                ChannelPlayer.openChannel(
                        activity, activity.getSupportFragmentManager(), item, deviceType
                );
            } else {
                ChannelPlayer.getInstance();
                ChannelPlayer.openChannelByType(
                        activity, activity.getSupportFragmentManager(), item, item.use
                );
            }
            FloatDpadController.getInstance(activity).switchToPanel();
            f.a(activity, "tsukkomi_h5_player_hdlive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

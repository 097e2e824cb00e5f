/*
 * Adds the playback position from the check-connect reply to the PlayerState that StatusCallback
 * built, publishes it, and schedules the next heartbeat after 3000 ms. Each failure case publishes
 * an empty PlayerState and also retries the heartbeat after 3000 ms. The failure cases are a
 * missing state, a missing syncPlayData object, an array reply, and a play time that is not below
 * the total time.
 */
package com.torvizo.wkremote.client.video.control;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.json.JSONArray;
import org.json.JSONObject;

final class SyncCallback implements ApiBase.Callback {
    final DsmVideoControl control;

    SyncCallback(DsmVideoControl videoControl) {
        control = videoControl;
    }

    @Override
    public final void onObject(JSONObject reponseRoot) {
        // This reply only adds to a state built from the heartbeat, so without one there is
        // nothing to complete.
        if (control.playerState == null) {
            onError(null);
            return;
        }
        JSONObject jsonObject = reponseRoot.optJSONObject("syncPlayData");
        if (jsonObject == null) {
            onError(null);
        } else {
            // pid here overwrites the value that StatusCallback took from the metadata's sid.
            control.playerState.pid = jsonObject.optString("pid");
            control.playerState.sid = jsonObject.optString("sid");
            control.playerState.playTime = jsonObject.optInt("playTime");
            control.playerState.definition = jsonObject.optInt("definition");
            control.playerState.totalTime = jsonObject.optInt("totalTime");
            // Only a position inside the video is published. playTime 120 with totalTime 3600 is
            // published, while 3600 of 3600, or 0 of 0 when both are missing, goes to onError.
            if (control.playerState.playTime < control.playerState.totalTime) {
                // handler is used without a check here. It exists because check-connect requests
                // are sent only from ControlHandler.
                control.handler.removeMessages(DsmVideoControl.MSG_WHAT_HEARTBEAT);
                control.handler.removeMessages(DsmVideoControl.MSG_WHAT_CHECK_CONNECT);
                control.handler.sendEmptyMessageDelayed(DsmVideoControl.MSG_WHAT_HEARTBEAT, 3000L);
                EventBusHolder.getBus().post(control.playerState);
            } else {
                onError(null);
            }
        }

    }

    @Override
    public final void onArray(JSONArray reponseRoot) {
        onError(null);
    }

    @Override
    public final void onError(Throwable error) {
        // Both message types are cleared first, so the error path leaves exactly one heartbeat
        // queued.
        control.handler.removeMessages(DsmVideoControl.MSG_WHAT_HEARTBEAT);
        control.handler.removeMessages(DsmVideoControl.MSG_WHAT_CHECK_CONNECT);
        control.handler.sendEmptyMessageDelayed(DsmVideoControl.MSG_WHAT_HEARTBEAT, 3000L);
        EventBusHolder.getBus().post(new PlayerState());
    }
}

/*
 * Parses the heartbeat reply into a new PlayerState on DsmVideoControl and decides the next poll.
 * When status is 1 and metadata is present, it fills the programme fields and requests a
 * check-connect at once, leaving publication to SyncCallback. When metadata is missing, it
 * publishes the partial state and schedules a heartbeat after 3000 ms. Any other reply publishes
 * an empty PlayerState and retries after 3000 ms.
 */
package com.torvizo.wkremote.client.video.control;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;

import org.json.JSONArray;
import org.json.JSONObject;

final class StatusCallback implements ApiBase.Callback {
    final DsmVideoControl control;

    StatusCallback(DsmVideoControl videoControl) {
        control = videoControl;
    }

    @Override
    public final void onObject(JSONObject reponseRoot) {
        // A new object replaces the old state on each poll, so position fields set by an earlier
        // SyncCallback are not carried over.
        control.playerState = new PlayerState();
        control.playerState.status = reponseRoot.optInt("status");
        // optInt yields 0 for a missing status, which sends the reply to onError.
        if (control.playerState.status == 1) {
            control.playerState.canPlayControl = reponseRoot.optInt("canPlayControl");
            control.playerState.playStatus = reponseRoot.optInt("playStatus");
            JSONObject metadata = reponseRoot.optJSONObject("metadata");
            if (metadata != null) {
                control.playerState.pid = metadata.optString("sid");
                control.playerState.episode = metadata.optString("episode");
                control.playerState.episodeTitle = metadata.optString("episodeTitle");
                control.playerState.episodeCount = metadata.optString("episodeCount");
                control.playerState.contentType = metadata.optString("contentType");
                control.playerState.title = metadata.optString("title");
                control.playerState.volume = metadata.optInt("volume");
                // No heartbeat is scheduled on this branch. The loop continues only through the
                // check-connect reply and SyncCallback.
                if (control.handler != null) {
                    control.handler.removeMessages(DsmVideoControl.MSG_WHAT_CHECK_CONNECT);
                    control.handler.sendEmptyMessage(DsmVideoControl.MSG_WHAT_CHECK_CONNECT);
                }
            } else {
                if (control.handler != null) {
                    control.handler.removeMessages(DsmVideoControl.MSG_WHAT_HEARTBEAT);
                    control.handler.sendEmptyMessageDelayed(DsmVideoControl.MSG_WHAT_HEARTBEAT, 3000L);
                }
                EventBusHolder.getBus().post(control.playerState);
            }
        } else {
            onError(null);
        }
    }

    @Override
    public final void onArray(JSONArray reponseRoot) {
        // An array reply does not have the expected shape and is treated as an error.
        onError(null);
    }

    @Override
    public final void onError(Throwable error) {
        // With a null handler, meaning the control was never started, rescheduling is skipped, but
        // the empty state is still posted.
        if (control.handler != null) {
            control.handler.removeMessages(DsmVideoControl.MSG_WHAT_HEARTBEAT);
            control.handler.sendEmptyMessageDelayed(DsmVideoControl.MSG_WHAT_HEARTBEAT, 3000L);
        }
        // A new PlayerState is posted instead of control.playerState, so subscribers get a state
        // with no fields filled from a reply.
        EventBusHolder.getBus().post(new PlayerState());
    }
}

/*
 * Polls the connected player's state in a handler loop and publishes it on the event bus. start
 * sends a heartbeat message. ControlHandler turns MSG_WHAT_HEARTBEAT into
 * HttpPlayerControl.heartbeat with StatusCallback, and MSG_WHAT_CHECK_CONNECT into checkConnect
 * with SyncCallback. Those callbacks schedule the next message, so the loop lasts only as long as
 * each reply reschedules it. The shared playerState is written by the callbacks and reposted by
 * resume.
 */
package com.torvizo.wkremote.client.video.control;

import android.content.Context;
import android.os.Message;

import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBusHolder;

public class DsmVideoControl implements VideoControl {
    static final int MSG_WHAT_HEARTBEAT = 1;
    static final int MSG_WHAT_CHECK_CONNECT = 2;
    private static DsmVideoControl instance = null;
    /**
     * Latest state, built by StatusCallback and completed by SyncCallback. It stays null until the
     * first heartbeat reply is parsed.
     */
    PlayerState playerState;
    ControlHandler handler;
    private boolean started;

    public static DsmVideoControl getInstance() {
        if (instance == null) {
            synchronized (DsmVideoControl.class) {
                if (instance == null) {
                    instance = new DsmVideoControl();
                }
            }
        }
        return instance;
    }

    private ApiBase.Callback syncCallback = new SyncCallback(this);

    private ApiBase.Callback statusCallback = new StatusCallback(this);

    @Override
    public final void start(Context context) {
        // Repeated start calls are ignored until stop clears the flag.
        if (started) {
            return;
        }

        if (handler == null) {
            handler = new ControlHandler(this);
        }
        // Pending messages are dropped before the immediate heartbeat is sent, so only one polling
        // chain runs.
        handler.removeMessages(MSG_WHAT_HEARTBEAT);
        handler.removeMessages(MSG_WHAT_CHECK_CONNECT);
        handler.sendEmptyMessage(MSG_WHAT_HEARTBEAT);
        started = true;
    }

    @Override
    public final void pause() {
        // Moves the next heartbeat 6000 ms out instead of ending the loop. A queued check-connect
        // message is left in place.
        if (handler != null) {
            handler.removeMessages(MSG_WHAT_HEARTBEAT);
            handler.sendEmptyMessageDelayed(MSG_WHAT_HEARTBEAT, 6000L);
        }
    }

    @Override
    public final void stop() {
        // Removing both message types breaks the self-rescheduling chain. A request already in
        // flight can still queue one more message when its reply arrives, since the callbacks do
        // not read started.
        started = false;
        if (handler != null) {
            handler.removeMessages(MSG_WHAT_HEARTBEAT);
            handler.removeMessages(MSG_WHAT_CHECK_CONNECT);
        }
    }

    @Override
    public final void resume() {
        // Reposts the last known state so new subscribers get it without waiting for the next
        // poll.
        if (playerState != null) {
            EventBusHolder.getBus().post(playerState);
        }
    }

    /**
     * Holds the control through WeakHandler. Messages that arrive after the control has been
     * collected find a null reference and are ignored.
     */
    static final class ControlHandler extends WeakHandler<DsmVideoControl> {

        public ControlHandler(DsmVideoControl where) {
            super(where);
        }

        @Override
        public final void handleMessage(Message message) {
            DsmVideoControl control = ref.get();
            if (control == null) {
                return;
            }

            switch (message.what) {
                case MSG_WHAT_HEARTBEAT:
                    HttpPlayerControl.getInstance().heartbeat(control.statusCallback);
                    break;
                case MSG_WHAT_CHECK_CONNECT:
                    HttpPlayerControl.getInstance().checkConnect(control.syncCallback);
                    break;
                default:
                    break;
            }
        }
    }
}

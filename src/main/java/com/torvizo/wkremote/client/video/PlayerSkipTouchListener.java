/*
 * Touch listener for the add and reduce buttons. Pressing one posts message 4 or 5 to the
 * activity's handler, and lifting removes any pending messages with that code.
 */
package com.torvizo.wkremote.client.video;

import android.view.MotionEvent;
import android.view.View;

import com.torvizo.wkremote.client.R;

final class PlayerSkipTouchListener implements View.OnTouchListener {
    final VideoPlayerControlActivity activity;

    PlayerSkipTouchListener(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any other view keeps key 0, so a touch on it posts and removes message 0.
        int key = 0;
        switch (v.getId()) {
            case R.id.video_control_player_add:
                key = 4;
                break;
            case R.id.video_control_player_reduce:
                key = 5;
                break;
        }
        // Keep sending while pressed, stop on release
        switch (event.getAction()) {
            // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. Moves and any other actions
            // are ignored, and returning true consumes the gesture so that the up event still
            // arrives here.
            case 0:
                this.activity.handler.sendEmptyMessage(key);
                break;
            case 1:
                this.activity.handler.removeMessages(key);
                break;
        }
        return true;
    }
}

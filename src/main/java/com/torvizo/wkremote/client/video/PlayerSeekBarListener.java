/*
 * Seek-bar listener shared by the player position bar and the volume bar. It remembers the last
 * progress value the user dragged to and applies it only when the touch ends. It then sends a play
 * position or a volume through the activity, depending on which bar's id fired. Progress changes
 * made by code alone never trigger a command.
 */
package com.torvizo.wkremote.client.video;

import android.widget.SeekBar;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.video.control.VideoControlRouter;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    // -1 means no user change to apply
    private int progress = -1;
    final VideoPlayerControlActivity activity;

    PlayerSeekBarListener(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are stored, so setProgress calls made while syncing the bars with the
        // player are not treated as a seek.
        if (fromUser) {
            this.progress = progress;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.progress != -1) {
            switch (seekBar.getId()) {
                case R.id.video_control_player_bar:
                    // The raw bar progress is passed straight to setVideoPlayPosition, so the
                    // bar's range must match what that method expects.
                    this.activity.setVideoPlayPosition(this.progress);
                    f.a(this.activity, "video_control_player_seekbar_roll");
                    break;
                case R.id.video_control_volume_bar:
                    // Volume is applied only within 0 to getMaxVolume() inclusive. Values outside
                    // that range are still logged but not set.
                    if (this.progress >= 0 && this.progress <= VideoControlRouter.getInstance().getMaxVolume()) {
                        this.activity.setVolume(this.progress);
                    }
                    f.a(this.activity, "video_control_volume_seekbar_roll");
                    break;
            }
            // Reset to -1 after each release, whatever the bar id. A later tap without any drag
            // then sends nothing stale.
            this.progress = -1;
        }
    }
}

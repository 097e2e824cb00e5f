/*
 * Handles taps on the details screen's play button and description area. Play starts the current
 * video through VideoLauncher with a PlayerCallback, logs an event through f, and starts an
 * AppStatTask. A description tap expands the text to its full line count and hides the expand bar.
 */
package com.torvizo.wkremote.client.video;

import android.os.AsyncTask;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.stat.AppStatTask;

final class VideoDetailsClickListener implements View.OnClickListener {
    VideoDetailsClickListener(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    final VideoDetailsActivity activity;

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_details_player:
                // toPlayInfo reads from, so the current video's from must be set before play.
                VideoLauncher.getInstance().startVideo(this.activity, this.activity.getSupportFragmentManager(),
                        this.activity.video.toPlayInfo(), new PlayerCallback(this));
                f.a(this.activity, "video_open_movie", this.activity.video.vid);
                // A new stats task starts only when none exists or the previous one is not
                // running, so taps while a task runs do not start another.
                if (this.activity.statsHelper == null || this.activity.statsHelper.status != AsyncTask.Status.RUNNING) {
                    this.activity.statsHelper = new AppStatTask(this.activity, "5", "20", new String[]{this.activity.video.vid, this.activity.video.itemName});
                    this.activity.statsHelper.execute();
                    return;
                }
                return;
            case R.id.video_details_about:
            case R.id.video_details_extendbar:
                // Raising the maximum line count to descLineCount unfolds the description, and the
                // bar is hidden because there is nothing left to expand.
                this.activity.aboutView.setMaxLines(this.activity.descLineCount);
                this.activity.extendBar.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}

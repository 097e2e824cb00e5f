/*
 * Handles clicks on the detail row bound by TucaoListAdapter and tells them apart by view id. The
 * about layout toggles the description between two lines and its measured length. The play button
 * starts playback through VideoLauncher and starts a stats task. Other ids are ignored.
 */
package com.torvizo.wkremote.client.video;

import android.os.AsyncTask;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.stat.AppStatTask;

final class VideoDetailClickListener implements View.OnClickListener {
    final VideoDetalisTucaoAct.CommentViewHolder holder;

    VideoDetailClickListener(VideoDetalisTucaoAct.CommentViewHolder commentViewHolder) {
        holder = commentViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_about_layout:
                // toggle between the collapsed two-line and the full description
                if (holder.activity.pendingCount == 2) {
                    holder.activity.pendingCount = holder.viewType;
                    holder.countView.setLines(holder.viewType);
                    holder.deleteIcon.setVisibility(View.GONE);
                    return;
                }
                holder.activity.pendingCount = 2;
                holder.countView.setLines(2);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                return;
            case R.id.video_details_player:
                // MovieOpenCallback gets this listener so it can reach the holder and activity
                // when the play result arrives.
                VideoLauncher.getInstance().startVideo(holder.activity,
                        holder.activity.getSupportFragmentManager(), holder.activity.videoInfo.toPlayInfo(),
                        new MovieOpenCallback(this));
                f.a(holder.activity, "video_open_movie", holder.activity.videoInfo.vid);
                // A new AppStatTask starts only when none exists or the previous one is not
                // RUNNING, so repeated clicks do not stack tasks while one is in progress.
                if (holder.activity.dataHelper == null || holder.activity.dataHelper.status != AsyncTask.Status.RUNNING) {
                    holder.activity.dataHelper = new AppStatTask(holder.activity, "5", "20",
                            new String[]{holder.activity.videoInfo.vid, holder.activity.videoInfo.itemName});
                    holder.activity.dataHelper.start();
                    return;
                }
                return;
            default:
                return;
        }
    }
}

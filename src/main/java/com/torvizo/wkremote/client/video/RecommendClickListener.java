/*
 * Opens a recommended video from the details screen's list. Before switching, it pushes the
 * current video and its recommendation list onto the activity's history, keeping at most two
 * entries. It then shows loading, asks DianboApi for the new detail, and fills a placeholder
 * VideoDetail from the tapped item so the screen can refresh at once.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.umeng.a.f;
import com.torvizo.wkremote.client.api.DianboApi;

final class RecommendClickListener implements AdapterView.OnItemClickListener {
    RecommendClickListener(VideoDetailsActivity videoDetailsActivity) {
        this.activity = videoDetailsActivity;
    }

    final VideoDetailsActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null list or a position past the end of the list is ignored.
        if (this.activity.episodes != null && this.activity.episodes.size() > position) {
            // Both history lists are trimmed together so their indices stay paired; with two
            // stored, the oldest pair is dropped before the new one is added, e.g. [A, B] becomes
            // [B, C].
            if (this.activity.history.size() == 2) {
                this.activity.history.remove(0);
                this.activity.episodesHistory.remove(0);
            }
            this.activity.history.add(this.activity.video);
            this.activity.episodesHistory.add(this.activity.episodes);
            VideoDetailsActivity.showLoading(this.activity);
            // The item is read before episodes is replaced below, because it comes from the
            // current list.
            VideoInfo.RecommendItem item = (VideoInfo.RecommendItem) this.activity.episodes.get(position);
            DianboApi.getInstance(this.activity).loadDetail(item.vid, item.starring, item.type, item.from, "detail", this.activity.loadCallback);
            f.a(this.activity, "VIDEO_DETAILS_ENTER");
            // The placeholder carries the tapped vid; a detail response handled by
            // DetailResponseListener is applied only when its vid matches this one.
            this.activity.video = new VideoInfo.VideoDetail();
            this.activity.video.itemName = item.itemName;
            this.activity.video.vid = item.vid;
            this.activity.video.pic = item.pic;
            this.activity.video.type = item.type;
            this.activity.video.starring = item.starring;
            this.activity.video.from = item.from;
            // The list stays empty until the new response fills it.
            this.activity.episodes = new ArrayList<>();
            this.activity.refreshViews();
        }
    }
}

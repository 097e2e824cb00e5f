/*
 * Opens VideoDetailsTabAct for the RecommendItem that getView stores as the tag of each visible
 * poster column. The item's fields are copied into extras, and the source page is marked as
 * "dianbo".
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.video.VideoInfo.RecommendItem;

final class VideoItemClickListener implements View.OnClickListener {
    final VideoListFragment.VideoListAdapter adapter;

    VideoItemClickListener(VideoListFragment.VideoListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // A tap delivered after the fragment detached is dropped, because the Intent needs an
        // attached activity.
        if (adapter.fragment.getActivity() == null) {
            return;
        }
        RecommendItem item = (RecommendItem) v.getTag();
        Intent intent = new Intent(adapter.fragment.getActivity(), VideoDetailsTabAct.class);
        intent.putExtra("vid", item.vid);
        intent.putExtra("itemname", item.itemName);
        intent.putExtra("pic", item.pic);
        intent.putExtra("type", item.type);
        intent.putExtra("starring", item.starring);
        intent.putExtra("from", item.from);
        intent.putExtra("srcpage", "dianbo");
        intent.putExtra("intent", item.intentData);
        adapter.fragment.startActivity(intent);
    }
}

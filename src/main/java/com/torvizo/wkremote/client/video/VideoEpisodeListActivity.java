/*
 * Lists a video's episodes one per row and returns the index of the tapped row. Titles, episode
 * labels and ssids come from the intent. The highlighted row is set by selectEpisode, both from
 * the history record for vid on resume and from player heartbeats received on the event bus while
 * resumed. A tap sends the position back with result code 1001 and closes the screen with a slide
 * transition.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.control.PlayerState;
import com.torvizo.wkremote.client.video.control.VideoControlManager;

import java.util.List;

public class VideoEpisodeListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<String> episodes;
    private List<String> titles;
    private List<String> ssids;

    private String vid;

    private LayoutInflater inflater;

    private boolean resumed;
    private VideoHistoryModel history;
    /**
     * Row to highlight; -1 until an ssid matches.
     */
    private int selectedIndex = -1;
    EpisodeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_episodes_list);
        inflater = LayoutInflater.from(this);
        Intent i = getIntent();
        // finish() only schedules the close, so onCreate returns at once.
        if (!i.hasExtra("INTENT_KEY_TITLE")
                || !i.hasExtra("INTENT_KEY_EPISODE")) {
            finish();
            return;
        }
        // The row count follows titles, and getView also reads episodes at each position, so that
        // list must be at least as long.
        titles = i.getStringArrayListExtra("INTENT_KEY_TITLE");
        episodes = i.getStringArrayListExtra("INTENT_KEY_EPISODE");
        ssids = i.getStringArrayListExtra("INTENT_KEY_SSIDS");
        vid = i.getStringExtra("INTENT_KEY_VID");

        findViewById(R.id.video_episodes_list_back).setOnClickListener(this);
        ListView lv = (ListView) findViewById(R.id.video_episodes_list);
        adapter = new EpisodeListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (resumed) {
            Intent i = new Intent();
            // Unlike the grid screen, the row position here is already the absolute episode index.
            i.putExtra("MORETV_EPISODES_POSITION", position);
            setResult(1001, i);
            exitWithAnimation();
        }
    }

    @Subscribe
    public void onMoreTvHeartbeat(PlayerState beat) {
        if (!resumed) {
            return;
        }
        if (ssids == null) {
            return;
        }
        // Only heartbeats whose status is 1 change the highlight.
        if (beat.status != 1) {
            return;
        }
        selectEpisode(beat.sid);
    }

    /**
     * Highlights the first index whose ssid equals the given one. A null or unmatched ssid leaves
     * selectedIndex as it was.
     */
    private void selectEpisode(String ssid) {
        String ids;
        for (int i = 0; i < ssids.size(); i++) {
            ids = ssids.get(i);
            if (!ids.equals(ssid)) {
                continue;
            }
            selectedIndex = i;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        FloatDpadController.getInstance(this).showIcon();
        EventBusHolder.getBus().register(this);
        VideoControlManager.getInstance().start(this);
        // History is looked up on every resume, so the highlight follows the latest stored
        // episode.
        history = VideoHistoryUtil.getHistoryByVid(this, vid);
        if (history != null) {
            selectEpisode(history.episodesSid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before leaving the bus, so events still delivered during pause are ignored.
        resumed = false;
        FloatDpadController.getInstance(this).removeIcon();
        EventBusHolder.getBus().unregister(this);
        VideoControlManager.getInstance().stop();
    }

    @Override
    public void onClick(View v) {
        if (!resumed) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_episodes_list_back:
                exitWithAnimation();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
    }

    private final class EpisodeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_episodes_list_item, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.video_episodes_list_item_text);
                convertView.setTag(text);
            }
            TextView text = (TextView) convertView.getTag();
            // Row text is the episode label, a space, then the title with every occurrence of that
            // label removed; label 12 and title "12 Finale" give "12  Finale".
            final String string = episodes.get(position) + " " + titles.get(position).replace(episodes.get(position), "");
            text.setText(string);
            // Padding is read before the background swap and restored after it. pl holds the right
            // padding and pr the left, so setPadding still receives them in left, top, right,
            // bottom order.
            final int pb = text.getPaddingBottom();
            final int pt = text.getPaddingTop();
            final int pl = text.getPaddingRight();
            final int pr = text.getPaddingLeft();
            if (position == selectedIndex) {
                text.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                text.setTextColor(getResources().getColor(R.color.episodes_play_seekbar_progress));
            } else {
                text.setBackgroundResource(R.drawable.video_episodes_grid_item);
                text.setTextColor(getResources().getColor(R.color.episodes_grid_item_normal));
            }
            //修正resource替换时textview的padding变化问题
            text.setPadding(pr, pt, pl, pb);
            return convertView;
        }
    }
}

/*
 * Lets the user pick an episode from a paged grid holding up to 100 episodes per page. Episode
 * labels and their ssids come from the intent. EpisodePagerAdapter makes one page per block of
 * 100, each holding a GridView backed by an EpisodeGridAdapter with that block's offset. The
 * current episode is highlighted from the history record for vid on resume and from player
 * heartbeats on the event bus. selectEpisode stores the page and the in-page index, then the pager
 * adapter rebinds every live grid. A tap returns the absolute episode index with result code 1001
 * and closes the screen.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.control.PlayerState;
import com.torvizo.wkremote.client.video.control.VideoControlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoEpisodeGridActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private PagerSlidingTabStrip tabStrip;
    private PagerAdapter pagerAdapter;
    private ViewPager pager;

    private List<String> episodes;
    private List<String> ssids;
    private String vid;
    /**
     * Highlighted episode, stored as a page index and an index within that page; -1 means nothing
     * is selected.
     */
    private int selectedEpisode = -1;
    private int selectedPage = -1;
    private boolean resumed;
    private VideoHistoryModel history;

    /**
     * Chooses the exit transition in exitWithAnimation; read from INTENT_KEY_IN_PAGE, and 0 when
     * that extra is absent.
     */
    private int inPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_episodes_grid);
        Intent i = getIntent();
        // finish() only schedules the close, so onCreate returns right after it.
        if (!i.hasExtra("INTENT_KEY_TITLE")
                || !i.hasExtra("INTENT_KEY_EPISODE")) {
            finish();
            return;
        }
        inflater = LayoutInflater.from(this);

        episodes = i.getStringArrayListExtra("INTENT_KEY_EPISODE");
        // May be null when the extra is missing, in which case heartbeats are ignored.
        ssids = i.getStringArrayListExtra("INTENT_KEY_SSIDS");
        vid = i.getStringExtra("INTENT_KEY_VID");
        inPage = i.getIntExtra("INTENT_KEY_IN_PAGE", 0);


        findViewById(R.id.video_episodes_back).setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.video_episodes_pager);
        pagerAdapter = new EpisodePagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.video_episodes_tab);
        tabStrip.setTextLongLine(false);
        tabStrip.setViewPager(pager);

        // With 100 or fewer episodes there is only one page, so the tab strip is hidden.
        if (episodes.size() <= 100) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        finish();
        // inPage 123 uses the slide-in-from-left and slide-out-to-right pair, and 321 uses only
        // the episodes_slide_in_from_top exit animation. Any other value keeps the default
        // transition.
        if (inPage == 123) {
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
        }
        if (inPage == 321) {
            overridePendingTransition(0, R.anim.episodes_slide_in_from_top);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the screen is not resumed.
        if (!resumed) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_episodes_back:
                exitWithAnimation();
                break;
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
        // Only heartbeats of an active player (status 1) move the selection.
        if (beat.status != 1) {
            return;
        }
        selectEpisode(beat.sid);
    }

    /**
     * Maps an ssid's list index to a page and an in-page position: index 157 gives page 157/100 =
     * 1 and episode 157 - 100 = 57. An empty or unmatched ssid leaves the selection as it was, and
     * only the first match is used.
     */
    private void selectEpisode(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        for (int i = 0; i < ssids.size(); i++) {
            if (ssids.get(i).equals(ssid)) {
                // Index 0 is handled separately: the selection is set and the grids redrawn, but
                // the pager is not moved to page 0.
                if (i == 0) {
                    selectedPage = 0;
                    selectedEpisode = 0;
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                selectedPage = i / 100;
                selectedEpisode = i - (selectedPage * 100);
                // notifyDataSetChanged also rebinds every live grid, so the highlight is in place
                // before the pager turns to the page.
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(selectedPage);
                }
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (resumed) {
            Intent i = new Intent();
            // The absolute index is the page times 100 plus the tapped cell, so cell 57 on page 1
            // returns 157.
            i.putExtra("MORETV_EPISODES_POSITION", (pager.getCurrentItem() * 100) + position);
            setResult(1001, i);
            exitWithAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        FloatDpadController.getInstance(this).showIcon();
        // Player control, bus registration and the floating icon run only while resumed, and
        // onPause undoes all three.
        VideoControlManager.getInstance().start(this);
        EventBusHolder.getBus().register(this);
        // History for vid is looked up on each resume, so returning to the screen restores its
        // highlight.
        history = VideoHistoryUtil.getHistoryByVid(this, vid);
        if (history != null) {
            selectEpisode(history.episodesSid);
        }
    }

    @Override
    protected void onPause() {
        // resumed is cleared before unregistering, so a heartbeat arriving in between is ignored.
        resumed = false;
        EventBusHolder.getBus().unregister(this);
        FloatDpadController.getInstance(this).removeIcon();
        VideoControlManager.getInstance().stop();
        super.onPause();
    }

    /**
     * Grid for one page: offset is the first episode index on the page, and page is compared with
     * selectedPage for the highlight.
     */
    private final class EpisodeGridAdapter extends BaseAdapter {

        int page;
        int offset;

        public EpisodeGridAdapter(int page, int offset) {
            this.offset = offset;
            this.page = page;
        }

        @Override
        public int getCount() {
            // Cells on this page, capped at 100; with 250 episodes and offset 200 this gives 50.
            int count = episodes.size() - offset;
            return count < 100 ? count : 100;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The TextView is kept as the view's tag, so recycled views skip the lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_details_tv_selected, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.video_details_tv_selected_text);
                convertView.setTag(text);
            }
            TextView tag = (TextView) convertView.getTag();
            tag.setText(episodes.get(offset + position));
            tag.setTag(position);
            // A cell is highlighted only when both its in-page index and its page match the
            // selection.
            if (position == selectedEpisode && page == selectedPage) {
                tag.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                tag.setTextColor(getResources().getColorStateList(R.color.episodes_play_seekbar_progress));
            } else {
                tag.setBackgroundResource(R.drawable.video_episodes_grid_item);
                tag.setTextColor(getResources().getColorStateList(R.color.episodes_grid_item_normal));
            }
            return convertView;
        }
    }

    /**
     * Pages of the episode grid. Views of destroyed pages are kept in recycled and reused, and
     * pageViews maps each live position to its view so that notifyDataSetChanged can rebind them.
     * It also supplies tab titles to the tab strip through a.
     */
    private final class EpisodePagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.c {

        private int pageCount;
        List<View> recycled = new ArrayList<View>();
        private Map<Integer, View> pageViews = new HashMap<Integer, View>();

        public EpisodePagerAdapter() {
            // Ceiling of episodes / 100: 250 episodes give 2 full pages plus 1 partial page, so 3;
            // no episodes give 0 pages.
            int count = episodes.size() / 100;
            if (episodes.size() % 100 != 0) {
                count = count + 1;
            }
            pageCount = count;
        }

        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Returns the default PagerAdapter result, so the pager keeps existing page views;
            // live grids are refreshed by notifyDataSetChanged instead.
            return super.getItemPosition(object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(VideoEpisodeGridActivity.this);
            View v;
            if (recycled.isEmpty()) {
                v = inflater.inflate(R.layout.video_episodes_grid_item, container, false);
            } else {
                // Reuses a view from a destroyed page, and setupGrid gives it a fresh adapter for
                // this position.
                v = recycled.remove(0);
            }

            pageViews.put(position, v);

            setupGrid(v, position);
            container.addView(v);
            return v;
        }

        private void setupGrid(View v, int position) {
            GridView grid = (GridView) v.findViewById(R.id.video_episodes_gridview);
            // A new adapter on each call, so a rebind picks up the current selection.
            grid.setAdapter(new EpisodeGridAdapter(position, position * 100));
            grid.setTag(position * 100); // the offset for this gridview
            grid.setOnItemClickListener(VideoEpisodeGridActivity.this);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            recycled.add(v);
            container.removeView(v);

            if (pageViews != null && pageViews.containsKey(position)) {
                pageViews.remove(position);
            }
        }

        /**
         * Tab title as a 1-based range: with 250 episodes, page 0 reads 1-100, and page 2 has rest
         * 50 and reads 201-250.
         */
        @Override
        public final Object a(int position) {
            final int rest = episodes.size() - position * 100;
            return position * 100 + 1 + "-" + (rest >= 100 ? position * 100 + 100 : (position * 100 + rest));
        }

        @Override
        public void notifyDataSetChanged() {
            // Besides the pager's own notification, this rebinds each live page's grid, since
            // getItemPosition keeps old views in place.
            super.notifyDataSetChanged();
            if (pageViews != null) {
                Set<Integer> keySet = pageViews.keySet();
                for (Integer key : keySet) {
                    View view = pageViews.get(key);
                    if (view != null) {
                        setupGrid(view, key);
                    }
                }
            }
        }

    }
}

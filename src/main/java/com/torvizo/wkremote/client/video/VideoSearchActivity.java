/*
 * Runs the video search screen, made of a suggestion list and a tabbed pager with one result
 * fragment per search source. The suggestion list holds saved search history and hot words.
 * OnlineConfigSuccess reads the remote channel config, builds the tab keys through getHotWords,
 * creates the pager and suggestion adapters and loads the saved history; it runs from onResume or
 * when the event bus delivers it. A search can come from typing, a history row, a hot-word row or
 * a realtime row. It clears searchResults, resets each result fragment and asks DianboApi to query
 * every tab key, with searchCallback taking the answers. History changes are written back to
 * shared preferences as SearchHistory text, and switchState chooses which one of four content
 * areas is visible.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.Defaults;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Video search
 */
public class VideoSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preferences file for the search history; the history itself is one string under
     * KEY_VIDEOHISTORYLIST inside it.
     */
    private static final String SHAREDPREFERENCE_VIDEOHISTORY = "videosearchhistory";
    private static final String KEY_VIDEOHISTORYLIST = "videohistorylist";
    /**
     * Separator between history entries in the stored string: SearchHistory.toString writes it
     * after every entry and parse splits on it.
     */
    private static final String SPLIT_PATTERN = "___";
    /**
     * Bundle flag written by onSaveInstanceState and read back in onCreate to tell a restored
     * instance from a fresh start.
     */
    private static final String STATE = "isSaveState";
    /**
     * One icon per hot-word row, indexed by the row's position among hot words, so only the first
     * ten hot words get an icon.
     */
    private int[] hotWordIcons = new int[]{
            R.drawable.search_hot_top1,
            R.drawable.search_hot_top2,
            R.drawable.search_hot_top3,
            R.drawable.search_hot_top4,
            R.drawable.search_hot_top5,
            R.drawable.search_hot_top6,
            R.drawable.search_hot_top7,
            R.drawable.search_hot_top8,
            R.drawable.search_hot_top9,
            R.drawable.search_hot_top10};

    /**
     * Adapter over the realtimeResults strings. Each row's tag is its TextView, which onClick
     * reads to search for that row's text.
     */
    final class RealtimeSearchAdapter extends BaseAdapter implements View.OnClickListener {
        
        @Override
        public final int getCount() {
            return realtimeResults.size();
        }

        @Override
        public final Object getItem(int i) {
            // Returns the position itself, not the string; getView takes the text straight from
            // realtimeResults.
            return i;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(final int position, View recyclableView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View ret = null;
            // Only a freshly inflated row gets the click listener and the TextView tag; a recycled
            // row still carries both from when it was inflated.
            if (recyclableView == null) {
                recyclableView = inflater.inflate(R.layout.activity_realtime_search_list_item,
                        parent, false);
                TextView nameView = (TextView) recyclableView.findViewById(R.id.tv_item);

                recyclableView.setOnClickListener(this);
                recyclableView.setTag(nameView);
                ret = recyclableView;
            } else {
                ret = recyclableView;
            }

           ((TextView) ret.getTag()).setText(realtimeResults.get(position));

            return ret;
        }

        @Override
        public final void onClick(View view) {
            TextView textView = (TextView) view.getTag();
            String key = String.valueOf(textView.getText());
            if (!TextUtils.isEmpty(key)) {
                // Same steps as search(): hide the cursor, jump to the first tab, show the result
                // area, drop earlier results and reset every result fragment before the new
                // request goes out.
                searchInput.setCursorVisible(false);
                searchInput.setText(key);
                viewPager.setCurrentItem(0);
                switchState(STATE_SEARCH_RESULT);
                SearchPagerAdapter adapter = pagerAdapter;
                searchResults.clear();
                for (int i = 0; i < adapter.fragments.size(); i++) {
                    Fragment fragment = adapter.fragments.get(i);
                    if (fragment instanceof VideoSearchFragment) {
                        VideoSearchFragment f = (VideoSearchFragment) fragment;
                        f.showResults(null);
                        f.setState(0);
                        switchState(STATE_SEARCH_RESULT);
                    }
                }
                // One request carries every tab key from getHotWords, and searchCallback receives
                // the answers.
                DianboApi.getInstance(VideoSearchActivity.this).searchDianbo(key,
                        getHotWords(), searchCallback);

                // While the previous stat task is still running, no new one is created for this
                // search; otherwise a new task reports the key along with two fixed codes.
                if (searchTask == null
                        || searchTask.status != AsyncTask.Status.RUNNING) {
                    searchTask = new AppStatTask(
                            VideoSearchActivity.this,
                            "6", "13", new String[] {
                                key
                            });
                    searchTask.start();
                }
                
                com.umeng.a.f.a(VideoSearchActivity.this, "demand_hot_word_click");
            }
            
            // A key enters the history only once. A new key goes to the front, and if five entries
            // are already stored the last, oldest one is dropped first, which keeps the list at
            // five or fewer. Example: [d, c, b, a, e] plus f gives [f, d, c, b, a].
            if (historyList != null
                    && !historyList.contains(key)) {
                if (historyList.size() >= 5) {
                    historyList.remove(historyList.size() - 1);
                }
                historyList.addFirst(key);
                // The whole list is rewritten as one string. notifyDataSetChanged then redraws the
                // history rows, because suggestAdapter holds this same list object.
                SharedPreferences history = getSharedPreferences(SHAREDPREFERENCE_VIDEOHISTORY, MODE_PRIVATE);
                SharedPreferences.Editor editor = history.edit();
                editor.putString(KEY_VIDEOHISTORYLIST, historyList.toString());
                editor.apply();
                suggestAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Cached child views of a history row. getView stores it as the row's tag and also on the name
     * view, so onClick can recover it from the clicked name.
     */
    public final class HistoryViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView deleteIcon;
        public LinearLayout rootLayout;
        public View divider;
    }

    /**
     * Cached views of a hot-word row; getView also sets it as the tag of rootLayout, the view that
     * receives hot-word clicks.
     */
    public static final class HotwordViewHolder {
        public ImageView topIcon;
        public TextView topName;
        public RelativeLayout rootLayout;
    }

    /**
     * The hint header only needs its gray area, which getView hides when no history rows sit above
     * it.
     */
    public static final class HintViewHolder {
        public View grayArea;
    }

    /**
     * Search history as a linked list with the newest entry first, persisted as one
     * separator-joined string.
     */
    public static final class SearchHistory extends LinkedList<String> {

        /**
         * Rebuilds the list from stored text, which holds entries oldest first; addFirst turns
         * them back to newest first. Only pieces at index below five are used, and empty pieces
         * are skipped. Example: "c___b___a___" splits into c, b, a, because split drops the
         * trailing empty piece, and becomes [a, b, c]. Null or empty text gives an empty list.
         */
        public static SearchHistory parse(String text) {
            SearchHistory ret = new SearchHistory();
            if (!TextUtils.isEmpty(text)) {
                String[] items = text.split(SPLIT_PATTERN);
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (!TextUtils.isEmpty(item) && i < 5) {
                        ret.addFirst(item);
                    }
                }
            }

            return ret;
        }

        /**
         * Writes the entries in reverse by inserting each one and then the separator at the front:
         * [a, b, c] becomes "c___b___a___", which parse turns back into [a, b, c].
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            for (String item : this) {
                sb.insert(0, SPLIT_PATTERN);
                sb.insert(0, item);
            }
            return sb.toString();
        }
    }

    /**
     * Suggestion list with two optional sections. The first is a header plus one row per history
     * entry, and the second is a hint header plus one row per hot word; a section with no entries
     * gets no header row.
     */
    public final class SearchSuggestAdapter extends BaseAdapter implements View.OnClickListener {
        public List<String> items = new ArrayList<>();
        public SearchHistory history;

        /**
         * Keeps references to the caller's lists, not copies, so later edits to historyList or
         * historyItems show after notifyDataSetChanged.
         */
        public SearchSuggestAdapter(List<String> items, SearchHistory history) {
            this.items = items;
            this.history = history;
        }

        /**
         * One extra row is added per non-empty section for its header. Example: three history
         * entries and four hot words give 3 + 4 + 2 = 9 rows; with no history the same hot words
         * give 4 + 1 = 5.
         */
        @Override
        public final int getCount() {
            int extraCount = 0;
            if (history.size() > 0) {
                extraCount++;
            }
            if (items.size() > 0) {
                extraCount++;
            }
            return history.size() + items.size() + extraCount;
        }

        @Override
        public final Object getItem(int i) {
            return getSuggestion(i);
        }

        /**
         * Maps a list position to its text, or null for a header row. With two history entries and
         * three hot words, position 0 is the history header. Positions 1 and 2 give history 0 and
         * 1, position 3 is the hint header, and position 4 gives hot word 0 (4 becomes 3, then 1
         * after subtracting the history, then 0).
         */
        private String getSuggestion(int i) {
            String ret = null;
            if (i == 0) {
                return ret;
            }
            if (history.size() > 0) {
                // Steps over the history header; without history, position 0 is the hint header
                // and has already returned null above.
                i--;
            }
            if (history != null && history.size() > i) {
                return history.get(i);
            }
            i = i - (history != null ? history.size() : 0);
            if (i == 0) {
                return ret;
            }
            i--;
            if (items != null && items.size() > i) {
                ret = items.get(i);
            }
            return ret;
        }

        /**
         * Returns the index inside the row's own section rather than a list-wide id. With two
         * history entries and three hot words, position 2 gives history index 1 and position 5
         * gives hot word index 1. getView and the delete handler depend on this index.
         */
        @Override
        public final long getItemId(int i) {

            long ret = i;
            if (history.size() > 0) {
                i--;
            }
            if (history.size() > i) {
                ret = i;
                return ret;
            }
            i = i - (history != null ? history.size() : 0);
            if (i == 0) {
                ret = 0;
                return ret;
            }
            i--;
            if (items != null && items.size() > i) {
                ret = i;
            }
            return ret;
        }

        /**
         * Inflates a layout only when no view is handed in for reuse. Because getViewTypeCount and
         * getItemViewType are defined, the ListView hands back only views of the same type, so the
         * tag casts below match.
         */
        @Override
        public final View getView(int position, View recyclableView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            int type = getItemViewType(position);

            if (recyclableView == null) {
                switch (type) {
                    // section header
                    case 0:
                        recyclableView = inflater.inflate(R.layout.video_search_history_title, parent, false);
                        break;

                    case 1:
                        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
                        recyclableView = inflater.inflate(R.layout.activity_video_history_list_item,
                                parent, false);

                        historyViewHolder.icon = (ImageView) recyclableView
                                .findViewById(R.id.history_item_icon);
                        historyViewHolder.name = (TextView) recyclableView
                                .findViewById(R.id.history_item_name);
                        historyViewHolder.deleteIcon = (ImageView) recyclableView
                                .findViewById(R.id.history_delete_item);
                        historyViewHolder.rootLayout = (LinearLayout) recyclableView
                                .findViewById(R.id.video_hist_item_root);
                        historyViewHolder.divider = recyclableView.findViewById(R.id.list_divider);

                        recyclableView.setTag(historyViewHolder);
                        break;

                    case 2:
                        HintViewHolder hintViewHolder = new HintViewHolder();
                        recyclableView = inflater.inflate(R.layout.video_search_hint_title, parent, false);

                        hintViewHolder.grayArea = recyclableView.findViewById(R.id.gray_area);

                        recyclableView.setTag(hintViewHolder);
                        break;

                    case 3:
                        HotwordViewHolder hotwordViewHolder = new HotwordViewHolder();
                        recyclableView = inflater.inflate(R.layout.activity_video_hotword_list_item,
                                parent, false);

                        hotwordViewHolder.topIcon = (ImageView) recyclableView
                                .findViewById(R.id.top_icon);
                        hotwordViewHolder.topName = (TextView) recyclableView
                                .findViewById(R.id.top_name);
                        hotwordViewHolder.rootLayout = (RelativeLayout) recyclableView
                                .findViewById(R.id.rl_hotword_root);

                        recyclableView.setTag(hotwordViewHolder);
                        break;
                }

            }
            // Binding runs for new and reused views alike, so each shown row gets its current
            // text, icons, listeners and tags.
            switch (type) {
                case 1:
                    HistoryViewHolder tag = (HistoryViewHolder) recyclableView.getTag();
                    if (history != null && history.size() > 0) {
                        // The divider is hidden under the last history entry, the one just above
                        // the hint header or the end of the list.
                        if (getItemId(position) == history.size() - 1) {
                            tag.divider.setVisibility(View.GONE);
                        } else {
                            tag.divider.setVisibility(View.VISIBLE);
                        }
                        String item = getSuggestion(position);
                        if (!TextUtils.isEmpty(item)) {
                            tag.name.setText(item);
                        }
                        tag.icon.setBackgroundResource(R.drawable.video_search_history_icon);
                        tag.deleteIcon.setBackgroundResource(R.drawable.video_search_history_delete_icon);

                        // Name and delete icon both send clicks to this adapter's onClick, which
                        // tells them apart by view id; the holder set on the name lets onClick
                        // read the text back.
                        tag.name.setOnClickListener(this);
                        tag.deleteIcon.setOnClickListener(this);
                        tag.name.setTag(tag);
                    }
                    break;
                case 2:
                    HintViewHolder hintViewHolder = (HintViewHolder) recyclableView.getTag();
                    // The gray area above the hot words only shows when there are history rows
                    // above it.
                    if (history == null || history.size() == 0) {
                        hintViewHolder.grayArea.setVisibility(View.GONE);
                    } else {
                        hintViewHolder.grayArea.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (items != null && items.size() > 0) {
                        HotwordViewHolder tag1 = (HotwordViewHolder) recyclableView.getTag();
                        // The hot-word index chooses both the text and the rank icon; rows past
                        // the last icon are drawn without one.
                        int id = (int) getItemId(position);
                        String suggestion = items.get(id);
                        tag1.topIcon.setBackgroundResource(id < hotWordIcons.length ? hotWordIcons[id] : 0);
                        tag1.topName.setText(suggestion);
                        tag1.rootLayout.setOnClickListener(this);
                        tag1.rootLayout.setTag(tag1);
                    }
                    break;
            }

            return recyclableView;
        }
        
        /**
         * Four row layouts, matching the type codes 0 to 3 returned by getItemViewType.
         */
        @Override
        public final int getViewTypeCount() {
            return 4;
        }

        /**
         * Type codes are 0 for the history header, 1 for a history entry, 2 for the hint header
         * and 3 for a hot word. Positions are used up section by section; with history [x] and hot
         * words [y, z], positions 0 to 4 give 0, 1, 2, 3, 3.
         */
        @Override
        public final int getItemViewType(int position) {
            int index;
            if (history.size() != 0) {
                if (position == 0 && history.size() > position) {
                    return 0;
                }
                index = position - 1;
                if (history.size() > index) {
                    return 1;
                }
                index = index - history.size();
            } else {
                index = position;
            }
            if (items.size() != 0) {
                if (index == 0 && items.size() > index) {
                    return 2;
                }
                index--;
                if (items.size() > index) {
                    return 3;
                }
            }
            return position;
        }

        /**
         * Handles history names, history delete icons and hot-word rows, told apart by the id of
         * the clicked view.
         */
        @Override
        public final void onClick(View view) {
            SharedPreferences history;
            SharedPreferences.Editor editor;
            switch (view.getId()) {
                case R.id.history_delete_item:
                    // The icon's parent is the row. The code takes the view two levels above the
                    // row as the ListView, and getItemId turns the row's list position into a
                    // history index, which is range-checked before removal.
                    View item = (View) view.getParent();
                    int pos = (int) getItemId(((ListView) item.getParent().getParent()).getPositionForView(item));
                    if (pos < historyList.size() && pos >= 0) {
                        historyList.remove(pos);
                    }
                    // The shortened list is saved and the rows are redrawn; the adapter's history
                    // is this same historyList.
                    history = getSharedPreferences(SHAREDPREFERENCE_VIDEOHISTORY, MODE_PRIVATE);
                    editor = history.edit();
                    editor.putString(KEY_VIDEOHISTORYLIST, historyList.toString());
                    editor.apply();
                    suggestAdapter.notifyDataSetChanged();
                    break;
                case R.id.history_item_name:
                    // The text comes from the holder that getView tagged on the name view. The
                    // search steps match search(), and no history update is made because the key
                    // came from the history.
                    TextView tag = ((HistoryViewHolder) view.getTag()).name;
                    String key = tag.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchInput.setCursorVisible(false);
                        searchInput.setText(key);
                        viewPager.setCurrentItem(0);
                        switchState(STATE_SEARCH_RESULT);
                        SearchPagerAdapter adapter = pagerAdapter;
                        searchResults.clear();
                        for (int i = 0; i < adapter.fragments.size(); i++) {
                            Fragment fragment = adapter.fragments.get(i);
                            if (fragment instanceof VideoSearchFragment) {
                                VideoSearchFragment f = (VideoSearchFragment) fragment;
                                f.showResults(null);
                                f.setState(0);
                                switchState(STATE_SEARCH_RESULT);
                            }
                        }
                        DianboApi.getInstance(VideoSearchActivity.this).searchDianbo(key,
                                getHotWords(), searchCallback);

                        if (searchTask == null
                                || searchTask.status != AsyncTask.Status.RUNNING) {
                            searchTask = new AppStatTask(
                                    VideoSearchActivity.this,
                                    "6", "13", new String[] {
                                        key
                                    });
                            searchTask.start();
                        }
                        
                        com.umeng.a.f.a(VideoSearchActivity.this, "demand_hot_word_click");
                    }

                    break;
                case R.id.rl_hotword_root:
                    // A hot word runs the same search steps but is not added to the history here.
                    TextView tag1 = ((HotwordViewHolder) view.getTag()).topName;
                    String key1 = tag1.getText().toString();
                    if (!TextUtils.isEmpty(key1)) {
                        searchInput.setCursorVisible(false);
                        searchInput.setText(key1);
                        viewPager.setCurrentItem(0);
                        switchState(STATE_SEARCH_RESULT);
                        SearchPagerAdapter adapter = pagerAdapter;
                        searchResults.clear();
                        for (int i = 0; i < adapter.fragments.size(); i++) {
                            Fragment fragment = adapter.fragments.get(i);
                            if (fragment instanceof VideoSearchFragment) {
                                VideoSearchFragment f = (VideoSearchFragment) fragment;
                                f.showResults(null);
                                f.setState(0);
                                switchState(STATE_SEARCH_RESULT);
                            }
                        }
                        DianboApi.getInstance(VideoSearchActivity.this).searchDianbo(key1,
                                getHotWords(), searchCallback);

                        if (searchTask == null
                                || searchTask.status != AsyncTask.Status.RUNNING) {
                            searchTask = new AppStatTask(
                                    VideoSearchActivity.this,
                                    "6", "13", new String[] {
                                        key1
                                    });
                            searchTask.start();
                        }
                        
                        com.umeng.a.f.a(VideoSearchActivity.this, "demand_hot_word_click");
                    }
                    break;
            }
        }
    }

    /**
     * States for switchState, each naming the one area to show: progress bar, suggestion list,
     * result tabs or failure text.
     */
    private static final int STATE_WAITING = 0;

    private static final int STATE_SUGGESTIONS = 1;
    
    private static final int STATE_SEARCH_RESULT = 2;
    
    private static final int STATE_FAILED = 3;

    /**
     * Cache for getHotWords, built on its first call and returned unchanged after that.
     */
    private List<String> hotWordList;

    ListView resultListView;
    private TextView searchFailedText;
    private Button cancelButton;
    EditText searchInput;
    private LinearLayout tabLayout;
    private ProgressBar waitProgress;
    /**
     * Set in OnlineConfigSuccess and passed to suggestAdapter as its history, so edits here show
     * after notifyDataSetChanged.
     */
    SearchHistory historyList;
    // hot words shown below the search history
    List<String> historyItems = new LinkedList<>();

    /**
     * Adapter over realtimeResults; clicking one of its rows searches that row's text.
     */
    RealtimeSearchAdapter realtimeAdapter = new RealtimeSearchAdapter();
    ArrayList<String> realtimeResults = new ArrayList<>();
    /**
     * Set in onResume and cleared in onPause.
     */
    boolean isResumed;
    /**
     * True for an instance recreated from a saved bundle; it makes onResume reload the config even
     * when the input already holds text.
     */
    private boolean hasSavedState;
    SearchSuggestAdapter suggestAdapter;
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    /**
     * Search source keys, one per tab, taken from getHotWords. Index i here pairs with fragment i
     * in pagerAdapter and with tabCounts[i].
     */
    List<String> tabNames;
    /**
     * result count in every tab
     */
    int[] tabCounts;
    SearchPagerAdapter pagerAdapter;

    /**
     * Result maps for the current search, each keyed by source tab key. They are cleared when a
     * new search starts and read by refreshFragments.
     */
    List<Map<String, JSONArray>> searchResults = new ArrayList<>();

    /**
     * Looked up in onCreate; hideSoftInput does nothing while this is null.
     */
    InputMethodManager inputMethodManager = null;
    ImageView deleteButton;
    /**
     * Last stat task started; each search entry point checks it before starting another.
     */
    AppStatTask searchTask;

    /**
     * Key of the first tab: the remote config's channel query, or the fixed fallback set in
     * OnlineConfigSuccess.
     */
    private String defaultKeyword;
    private List<RemoteConfig.ChannelItem> searchSources;

    /**
     * Replaces the hot words in place, and since historyItems is the list suggestAdapter reads, no
     * new adapter is needed. Empty strings are skipped, so ["a", "", "b"] yields [a, b]. On a JSON
     * error the words added before it are kept. suggestAdapter must already exist when this is
     * called.
     */
    final void updateHotWords(JSONArray array) {
        historyItems.clear();
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(array.getString(i))) {
                    historyItems.add(array.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        suggestAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the search field's window token, so it closes the keyboard opened for that field.
     */
    final void hideSoftInput() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Any saved state sets the flag, and onCreate copies it into hasSavedState when the
        // activity is recreated.
        bundle.putBoolean(STATE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate only finds views and wires listeners. Tabs, adapters and history are set up
        // later by OnlineConfigSuccess, which onResume calls.
        setContentView(R.layout.activity_video_search);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.video_search_tab_pager_tab);
        viewPager = (ViewPager) findViewById(R.id.video_search_tab_pager);
        tabLayout = (LinearLayout) findViewById(R.id.video_search_tab_layout);

        searchInput = (EditText) findViewById(R.id.search_edit);
        searchInput.setOnClickListener(this);
        // The keyboard offers a search action, which reaches the editor action listener set below.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setCursorVisible(true);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchFailedText = (TextView) findViewById(R.id.search_faild);
        deleteButton = (ImageView) findViewById(R.id.search_delete);
        cancelButton = (Button) findViewById(R.id.search_cancle);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Starts with cancel shown and delete hidden, matching the empty input.
        cancelButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        waitProgress = (ProgressBar) findViewById(R.id.wait_progress);
        resultListView = (ListView) findViewById(R.id.listView);
        // Only a bundle written by onSaveInstanceState holds STATE; on a fresh start hasSavedState
        // stays false.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE)) {
            hasSavedState = savedInstanceState.getBoolean(STATE);
        }
    }

    /**
     * Hides all four areas first, then shows the one for the given state; any other value leaves
     * all four hidden.
     */
    final void switchState(int state) {
        tabLayout.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        searchFailedText.setVisibility(View.GONE);
        switch (state) {
            case STATE_WAITING:
                waitProgress.setVisibility(View.VISIBLE);
                break;
            case STATE_SUGGESTIONS:
                resultListView.setVisibility(View.VISIBLE);
                break;
            case STATE_SEARCH_RESULT:
                tabLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_FAILED:
                searchFailedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view ) {
        switch(view .getId()){
            // Tapping the field shows the cursor again after a search has hidden it.
            case R.id.search_edit:
                EditText editText = (EditText)view ;
                editText.setCursorVisible(true);
                break;
            case R.id.search_cancle:
                finish();
                break;

            // Clears the query, zeroes every tab count and goes back to the suggestion list.
            // tabCounts is allocated in OnlineConfigSuccess, so that must have run first.
            case R.id.search_delete:
                if (searchInput != null) {
                    searchInput.setText("");
                }
                switchState(STATE_SUGGESTIONS);
                for (int i = 0; i < tabCounts.length; i++) {
                    tabCounts[i] = 0;
                }
                if (resultListView != null && suggestAdapter != null)
                resultListView.setAdapter(suggestAdapter);
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here lets a posted Defaults event rerun OnlineConfigSuccess while the screen
        // is visible; onPause unregisters.
        isResumed = true;
        EventBusHolder.getBus().register(this);

        com.umeng.a.f.a("VideoSearchActivity");
        com.umeng.a.f.b(this);
        FloatDpadController.getInstance(this).showIcon();

        // The config is loaded directly when the field is empty or the instance was restored. When
        // a live instance already has typed text, its existing tabs and lists are kept.
        if (searchInput == null || searchInput.length() == 0 || hasSavedState) {
            OnlineConfigSuccess(null);
        }
    }

    /**
     * Builds the tabs, pager and suggestion list from the remote config; the Defaults argument is
     * not read, so onResume passes null. tabNames and tabCounts are set before SearchPagerAdapter
     * is created because its constructor makes one fragment per tab name.
     */
    @com.squareup.otto.Subscribe
    public void OnlineConfigSuccess(Defaults obj) {
        defaultKeyword = RemoteConfig.getInstance().getChannelQuery();
        searchSources = RemoteConfig.getInstance().getVideoChannels();

        // An unknown query value falls back to a fixed key.
        if (RemoteConfig.isUnknown(defaultKeyword)) {
            defaultKeyword = "tuzi";
        }
        tabNames = new ArrayList<>();
        // getHotWords returns its cached list after the first call, so a later config event keeps
        // the tabs from the first one.
        tabNames.addAll(getHotWords());
        tabCounts = new int[tabNames.size()];
        // The pager adapter and its fragments are created only once; later calls attach the same
        // adapter again.
        if (pagerAdapter == null) {
            pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps every tab page alive off screen, so each source's fragment keeps its results while
        // the user pages.
        viewPager.setOffscreenPageLimit(tabNames.size());
        tabStrip.setViewPager(viewPager);
        // searchResultListener receives the suggestion data this loads.
        DianboApi.getInstance(this).loadSearchSuggest(searchResultListener);
        // History is read from preferences again on each call, and a new suggestion adapter is
        // built over it and historyItems.
        historyList = SearchHistory.parse(getSharedPreferences(
                SHAREDPREFERENCE_VIDEOHISTORY, MODE_PRIVATE)
                .getString(KEY_VIDEOHISTORYLIST, ""));
        suggestAdapter = new SearchSuggestAdapter(historyItems, historyList);
        resultListView.setAdapter(suggestAdapter);
    }

    /**
     * First call builds the tab keys. It starts with the default keyword, adds channel keys that
     * differ from it until the list holds four, then removes "vst" if present. Example: default d
     * and channels [d, p, vst, q, r] give [d, p, vst, q], then [d, p, q]. searchSources must be
     * set first, which OnlineConfigSuccess does before calling this.
     */
    final List<String> getHotWords() {
        if (hotWordList == null) {
            hotWordList = new ArrayList<>();
            hotWordList.add(defaultKeyword);
            for (int i = 0; i < searchSources.size(); i++) {
                RemoteConfig.ChannelItem ai = searchSources.get(i);
                if (!ai.key.equals(defaultKeyword)) {
                    hotWordList.add(ai.key);

                    if (hotWordList.size() >= 4) {
                        break;
                    }
                }
            }
            hotWordList.remove("vst");
            return hotWordList;
        } else {
            return hotWordList;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Unregistered while paused, so config events are not handled while the screen is in the
        // background.
        EventBusHolder.getBus().unregister(this);
        com.umeng.a.f.b("VideoSearchActivity");
        com.umeng.a.f.a(this);
        FloatDpadController.getInstance(this).removeIcon();
    }

    /**
     * Pager adapter whose fragments are made once, in the constructor: one VideoSearchFragment per
     * entry of tabNames at that moment, each given fragmentListener.
     */
    public final class SearchPagerAdapter extends StatefulFragmentPagerAdapter implements
            PagerSlidingTabStrip.c {
        List<Fragment> fragments = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < tabNames.size(); i++) {
                fragments.add(VideoSearchFragment.newInstance(tabNames.get(i), fragmentListener));
            }
        }

        /**
         * A position past the fragment list gets a blank Fragment instead of an exception.
         */
        @Override
        public final Fragment getItem2(int position) {
            return fragments != null && position < fragments.size() ? fragments.get(position) : new Fragment();
        }

        @Override
        public final int getCount() {
            return tabNames.size();
        }

        /**
         * Builds a tab's label from the current channel config. It uses the name of the channel
         * whose key matches the tab key, or an empty name if none matches, followed by that tab's
         * count in parentheses. Example: name N with count 12 gives "N(12)".
         */
        @Override
        public final Object a(int position) {
            List<RemoteConfig.ChannelItem> items = RemoteConfig.getInstance().getVideoChannels();
            String key = tabNames.get(position);
            String name = "";
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).key.equals(key)) {
                    name = items.get(i).name;
                    break;
                }
            }
            return name + "(" + tabCounts[position] + ")";
        }

        /**
         * Redraws each fragment from searchResults. Each one is cleared first, then handed the
         * array for its tab key from every result map that holds one, in list order. Fragment i
         * pairs with tabNames i, and a missing listener is put back before anything is shown.
         */
        public final void refreshFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof VideoSearchFragment) {
                    VideoSearchFragment f = (VideoSearchFragment) fragment;
                    if (f.listener == null) {
                        f.listener = fragmentListener;
                    }
                    f.showResults(null);
                    String key = tabNames.get(i);
                    for (int j = 0; j < searchResults.size(); j++) {
                        if (searchResults.get(j).get(key) != null) {
                            f.showResults(searchResults.get(j).get(key));
                        }
                    }
                }
            }
        }
    }

    /**
     * Given to every search fragment; refreshFragments puts it back on a fragment that has none.
     */
    private VideoSearchFragment.OnCountChangedListener fragmentListener = new SearchProgressListener(this);

    /**
     * Receives the suggestion load started in OnlineConfigSuccess.
     */
    private ApiBase.Callback searchResultListener = new SearchResultCallback(this);

    /**
     * Receives the answers to searchDianbo from every search entry point.
     */
    ApiBase.Callback searchCallback = new SearchListCallback(this);

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text swaps delete for cancel and returns to the suggestion list; any text
            // swaps the two buttons back.
            if (s.length() == 0) {
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                switchState(STATE_SUGGESTIONS);
                resultListView.setAdapter(suggestAdapter);

            } else {
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }

        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action with non-empty text starts a search; other actions
            // do nothing here.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchInput.getText().length() > 0 && !TextUtils.isEmpty(v.getText())) {
	                String key = String.valueOf(v.getText());
                    // Hides the keyboard, runs the search steps of search(), then records the key
                    // in the history the same way a realtime row click does.
                    hideSoftInput();
                    
	                viewPager.setCurrentItem(0);
                    switchState(STATE_SEARCH_RESULT);
                    SearchPagerAdapter adapter = pagerAdapter;
                    searchResults.clear();
                    for (int i = 0; i < adapter.fragments.size(); i++) {
                        Fragment fragment = adapter.fragments.get(i);
                        if (fragment instanceof VideoSearchFragment) {
                            VideoSearchFragment f = (VideoSearchFragment) fragment;
                            f.showResults(null);
                            f.setState(0);
                            switchState(STATE_SEARCH_RESULT);
                        }
                    }
                    DianboApi.getInstance(VideoSearchActivity.this).searchDianbo(key,
                            getHotWords(), searchCallback);

                    if (searchTask == null
                            || searchTask.status != AsyncTask.Status.RUNNING) {
                        searchTask = new AppStatTask(
                                VideoSearchActivity.this,
                                "6", "13", new String[] {
                                    key
                                });
                        searchTask.start();
                    }
                    
                    // Same capped history update as a realtime row click: the new key goes first
                    // and the oldest entry is dropped at five.
                    if (historyList != null
                            && !historyList.contains(key)) {
                        if (historyList.size() >= 5) {
                            historyList.remove(historyList.size() - 1);
                        }
                        historyList.addFirst(key);
                        SharedPreferences history = getSharedPreferences(SHAREDPREFERENCE_VIDEOHISTORY, MODE_PRIVATE);
                        SharedPreferences.Editor editor = history.edit();
                        editor.putString(KEY_VIDEOHISTORYLIST, historyList.toString());
                        editor.apply();
                        suggestAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }

    };

    /**
     * Searches every source tab for the key: the tabs are emptied, then filled as the results
     * come. An empty key searches nothing.
     */
    final void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            viewPager.setCurrentItem(0);
            switchState(STATE_SEARCH_RESULT);
            SearchPagerAdapter adapter = pagerAdapter;
            searchResults.clear();
            for (int i = 0; i < adapter.fragments.size(); i++) {
                Fragment fragment = adapter.fragments.get(i);
                if (fragment instanceof VideoSearchFragment) {
                    VideoSearchFragment f = (VideoSearchFragment) fragment;
                    f.showResults(null);
                    f.setState(0);
                    switchState(STATE_SEARCH_RESULT);
                }
            }
            // One request carries every tab key from getHotWords, and searchCallback takes the
            // answers.
            DianboApi.getInstance(VideoSearchActivity.this).searchDianbo(key,
                    getHotWords(), searchCallback);

            // No new stat task is started while the previous one is still running.
            if (searchTask == null
                    || searchTask.status != AsyncTask.Status.RUNNING) {
                searchTask = new AppStatTask(
                        VideoSearchActivity.this,
                        "6", "13", new String[] {
                            key
                        });
                searchTask.start();
            }
        }
    }

    /** Stores the search history under the key, as the text SearchHistory.parse reads back. */
    final void saveList(SearchHistory list, String key) {
        SharedPreferences history = getSharedPreferences(SHAREDPREFERENCE_VIDEOHISTORY, MODE_PRIVATE);
        SharedPreferences.Editor editor = history.edit();
        // Only text stored under KEY_VIDEOHISTORYLIST is read back, by OnlineConfigSuccess.
        editor.putString(key, list.toString());
        editor.apply();
    }
}

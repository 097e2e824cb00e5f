/*
 * Runs the top-level search screen, where one list switches between saved history, typed-ahead
 * hints and a short result preview, with separate views for loading and for nothing found. A
 * search starts from the keyboard's search action, a tapped history word or a tapped hint, and
 * each of these paths ends in onEditorAction. That method stores the keyword in the shared
 * SearchPageData, asks SearchApi for results and adds the word to history. Results come back as
 * SearchResult events on the bus, which this activity receives only between onResume and onPause.
 * Hint lookups go through MainHandler, which calls SearchApi only while the activity can still be
 * reached.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.activity.BaseActivity;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.SearchApi;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.search.model.SearchResult;

public class GlobalSearchMainActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private ListView defaultList;
    ImageView deleteButton;
    EditText searchInput;
    private TextView cancelButton;
    private TextView emptyView;
    private View loadingView;
    private InputMethodManager inputMethod = null;
    SearchAdapter historyAdapter;
    HintAdapter hintAdapter;
    private SearchResultAdapter resultAdapter;
    MainHandler handler;
    TextWatcher textWatcher = new MainSearchTextWatcher(this);
    /**
     * Set just before code fills the input itself, so the text watcher can tell that change from
     * typing; onTextChangeIgnored clears it again.
     */
    boolean ignoreTextChange;
    /**
     * Last trimmed, non-empty keyword that onEditorAction sent to searchGlobal.
     */
    String lastKeyword;

    /** The watcher skipped one change set in code; the next typed change is looked up again. */
    void onTextChangeIgnored() {
        ignoreTextChange = false;
    }

    /**
     * searchCallback receives the recommendation load started in each onResume, while
     * resultCallback receives the hint lookups issued by MainHandler.
     */
    private ApiBase.Callback searchCallback = new MainSearchResultListener(this);
    private ApiBase.Callback resultCallback = new MainSearchTipsListener(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_search_main);
        defaultList = (ListView) this.findViewById(R.id.global_search_default);
        deleteButton = (ImageView) this.findViewById(R.id.global_search_delete);
        searchInput = (EditText) this.findViewById(R.id.global_search_edit);
        cancelButton = (TextView) this.findViewById(R.id.global_search_cancle);
        emptyView = (TextView) this.findViewById(R.id.global_search_empty);
        loadingView = this.findViewById(R.id.global_search_loading);
        historyAdapter = new SearchAdapter(this, this);
        hintAdapter = new HintAdapter(this, this);
        resultAdapter = new SearchResultAdapter(this, this);
        handler = new MainHandler(this);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(this);
        inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // start with the search history
        showState(2);
    }

    /**
     * Besides the three views wired in onCreate, this also handles ids of list rows and buttons
     * that are not looked up in this class, so one switch serves the whole screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.global_search_delete:
                searchInput.setText("");
                break;
            case R.id.global_search_edit:
                ((EditText) view).setCursorVisible(true);
                break;
            case R.id.global_search_cancle:
                f.a(this, "global_search_main_cancel");
                this.finish();
                break;
            case R.id.global_search_main_app_more:
                f.a(this, "global_search_app_recommend");
                // Returns result code 3 for the apps button, as opposed to 4 for the videos
                // button, before closing.
                setResult(3);
                this.finish();
                break;
            case R.id.global_search_history_delete:
                f.a(this, "global_search_delete_history");
                // The stored list is cleared in place, so the adapter is handed the same list, now
                // empty; if the store has no list, null is passed on.
                if (historyAdapter != null) {
                    SearchHistoryStore searchHistory = SearchHistoryStore.getInstance();
                    if (searchHistory.history != null) {
                        searchHistory.history.clear();
                    }
                    historyAdapter.setHistory(searchHistory.history);
                }
                break;
            case R.id.global_search_history0:
            case R.id.global_search_history1:
            case R.id.global_search_history2:
            case R.id.global_search_history3:
                // The word shown on the tapped history view becomes the new query.
                if (view instanceof TextView) {
                    performSearch(((TextView) view).getText().toString());
                    f.a(this, "global_search_delete_history_word");
                }
                break;
            case R.id.global_search_video_more:
                f.a(this, "global_search_video_recommend");
                setResult(4);
                this.finish();
                break;
            case R.id.search_hint_item_text:
                // Hint rows carry their query in the view's tag rather than in the shown text, and
                // an empty tag is ignored.
                String tag = view.getTag().toString();
                if (!TextUtils.isEmpty(tag)) {
                    performSearch(tag);
                }
                break;
        }
    }

    /**
     * Sets the flag before setText so the watcher can skip this change, then fires the search
     * action by hand, which reaches onEditorAction through the listener set in onCreate; the text
     * is trimmed first, so " news " is searched as "news".
     */
    private void performSearch(String text) {
        ignoreTextChange = true;
        searchInput.setText(text.trim());
        searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Registering on the bus here, and unregistering in onPause, limits result delivery to the
     * resumed period. History is read from storage only while the store's loaded flag is false,
     * but it is pushed to the adapter on every resume, and a new recommendation load also starts
     * each time.
     */
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
        SearchApi.getInstance(this).loadRecommend(searchCallback);
        SearchHistoryStore searchHistory = SearchHistoryStore.getInstance();
        if (!searchHistory.loaded) {
            searchHistory.load(this);
        }
        historyAdapter.setHistory(searchHistory.history);
        FloatDpadController.getInstance(this).showIcon();
    }

    /**
     * Undoes onResume, so SearchResult events posted while paused do not reach this screen.
     */
    protected void onPause() {
        SearchHistoryStore.getInstance().remove(this);
        EventBusHolder.getBus().unregister(this);
        FloatDpadController.getInstance(this).removeIcon();
        super.onPause();
    }

    /**
     * Hides all three views first so at most one shows afterwards, and a value outside 0–4 leaves
     * them all hidden; the single ListView is reused, so a state change swaps its adapter.
     */
    void showState(int state) {
        emptyView.setVisibility(View.GONE);
        defaultList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        switch (state) {
            case 2: // history
                defaultList.setAdapter(historyAdapter);
                defaultList.setVisibility(View.VISIBLE);
                break;
            case 1: // search hints
                defaultList.setAdapter(hintAdapter);
                defaultList.setVisibility(View.VISIBLE);
                break;
            case 4: // loading
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 0: // nothing found
                emptyView.setVisibility(View.VISIBLE);
                break;
            case 3: // results
                defaultList.setAdapter(resultAdapter);
                defaultList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns false while the activity is inactive, so the editor handles the action itself;
     * otherwise every action is consumed, but only the search action with non-blank trimmed text
     * starts a search. The keyword goes into SearchPageData before the request, which lets
     * GlobalSearchSubActivity prefill it, and the history adapter is given the list that the
     * store's search call returns.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (!isActive) {
            return false;
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            textView.setCursorVisible(false);
            String text = textView.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                showState(4);
                SearchPageData data = SearchPageData.getInstance();
                data.keyword = text;
                SearchApi.getInstance(this).searchGlobal(text, "all", data.mainCallback);
                lastKeyword = text;
                historyAdapter.setHistory(SearchHistoryStore.getInstance().search(this, text));
                f.a(this, "global_search_search");
                if (null != inputMethod) {
                    inputMethod.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }
        }
        return true;
    }

    /**
     * Picks the result or empty view from the full result, then gives the adapter a copy capped at
     * three of each list: with 5 videos and 2 apps, videos 0–2 and both apps are shown, and the
     * full result is not kept here.
     */
    @Subscribe
    public void globalSearchResult(SearchResult result) {
        if (!result.isEmpty()) {
            this.showState(3);
        } else {
            this.showState(0);
        }
        // the main page shows at most three videos and three apps
        SearchResult temp = new SearchResult();
        if (!result.videos.isEmpty()) {
            for (int i = 0; i < result.videos.size(); i++) {
                if (i < 3) {
                    temp.videos.add(result.videos.get(i));
                }
            }
        }
        if (!result.apps.isEmpty()) {
            for (int i = 0; i < result.apps.size(); i++) {
                if (i < 3) {
                    temp.apps.add(result.apps.get(i));
                }
            }
        }
        this.resultAdapter.setResult(temp);
    }

    /**
     * Closes this screen too when a child started with request code 1 comes back with result code
     * 2, which GlobalSearchSubActivity sets from its cancel button.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            this.finish();
        }
    }

    /**
     * Holds the activity weakly, so a queued hint message does not keep a finished activity alive
     * and is dropped once the activity is collected.
     */
    static final class MainHandler extends WeakHandler<GlobalSearchMainActivity> {
        public MainHandler(GlobalSearchMainActivity gsac) {
            super(gsac);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlobalSearchMainActivity activity = ref.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 4: // query search hints
                    // msg.obj holds the text to get hints for, and the lookup here always covers
                    // type "all".
                    String text = msg.obj.toString();
                    SearchApi.getInstance(activity).loadSearchTips(text, "all", activity.resultCallback);
                    break;
            }
        }
    }
}

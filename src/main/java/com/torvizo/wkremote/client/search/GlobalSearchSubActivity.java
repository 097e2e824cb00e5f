/*
 * Runs a second search screen limited to one result type, which comes from the
 * INTENT_KEY_SUB_PAGE_TYPE extra: "video" keeps videos, and any other value keeps apps. It opens
 * with the keyword and result already held in the shared SearchPageData, so it continues the main
 * screen's search without sending a new request. New searches go through onEditorAction to
 * SearchApi with the page type and SearchPageData.subCallback, and results return as SearchResult
 * bus events while the screen is resumed. Hint lookups go through SubHandler, and the cancel
 * button returns result code 2 so that the caller closes as well.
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

public class GlobalSearchSubActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private InputMethodManager inputMethod = null;
    SubHandler handler;
    private String pageType;
    /**
     * Marks a change made by code, so the text watcher can skip it; onTextChangeIgnored resets it.
     */
    boolean ignoreTextChange;
    TextWatcher textWatcher = new SubSearchTextWatcher(this);
    String lastKeyword;
    EditText searchInput;
    ImageView deleteButton;
    private TextView cancelButton;
    private ListView resultList;
    private TextView emptyView;
    private View loadingView;
    private SearchResultAdapter resultAdapter;
    private ImageView backButton;
    HintAdapter hintAdapter;
    /**
     * Receives the hint lookups that SubHandler starts.
     */
    private ApiBase.Callback resultCallback = new SubTipsListener(this);

    void onTextChangeIgnored() {
        ignoreTextChange = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_search_sub);
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("INTENT_KEY_SUB_PAGE_TYPE")) {
                pageType = intent.getStringExtra("INTENT_KEY_SUB_PAGE_TYPE");
            }
        }
        // Without a page type the screen closes, but finish() only schedules the close, so the
        // rest of onCreate still runs.
        if (TextUtils.isEmpty(pageType)) {
            this.finish();
        }
        backButton = (ImageView) this.findViewById(R.id.global_search_sub_back);
        deleteButton = (ImageView) this.findViewById(R.id.global_search_sub_delete);
        searchInput = (EditText) this.findViewById(R.id.global_search_sub_edit);
        cancelButton = (TextView) this.findViewById(R.id.global_search_sub_cancel);
        resultList = (ListView) this.findViewById(R.id.global_search_sub_default);
        emptyView = (TextView) this.findViewById(R.id.global_search_sub_empty);
        loadingView = this.findViewById(R.id.global_search_sub_loading);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resultAdapter = new SearchResultAdapter(this, this);
        resultAdapter.displayMode = 274;
        hintAdapter = new HintAdapter(this, this);
        searchInput.setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(this);
        handler = new SubHandler(this);
        inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Fills the input with the keyword the main screen stored, with the flag set so the
        // watcher can skip this change, then shows the shared result at once; an empty keyword
        // just clears the field.
        String keyword = SearchPageData.getInstance().keyword;
        if (!TextUtils.isEmpty(keyword)) {
            ignoreTextChange = true;
            searchInput.setText(keyword);
        } else {
            searchInput.setText("");
        }
        this.globalSearchResult(SearchPageData.getInstance().result);
    }

    /**
     * Hides every view, then shows at most one. The numbering differs from
     * GlobalSearchMainActivity.showState: here 1 is loading and 4 is hints, and there it is the
     * reverse, so the state values of one screen cannot be used in the other.
     */
    final void showState(int state) {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        switch (state) {
            case 0: // clear the input
                searchInput.setText("");
                break;
            case 3: // results
                resultList.setAdapter(resultAdapter);
                resultList.setVisibility(View.VISIBLE);
                break;
            case 4: // search hints
                resultList.setAdapter(hintAdapter);
                resultList.setVisibility(View.VISIBLE);
                break;
            case 1: // loading
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 5: // nothing found
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.global_search_sub_back:
                this.finish();
                break;
            case R.id.global_search_sub_delete:
                searchInput.setText("");
                break;
            case R.id.global_search_sub_edit:
                ((EditText) view).setCursorVisible(true);
                break;
            // Result code 2 makes GlobalSearchMainActivity finish too when it started this screen
            // with request code 1, whereas the back button closes without setting a result.
            case R.id.global_search_sub_cancel:
                setResult(2);
                f.a(this, "global_search_main_cancel");
                this.finish();
                break;
            case R.id.search_hint_item_text:
                String tag = view.getTag().toString();
                if (!TextUtils.isEmpty(tag)) {
                    // Same flow as the main screen's performSearch: set the flag, put in the
                    // trimmed text, then send the search action by hand so it reaches
                    // onEditorAction.
                    ignoreTextChange = true;
                    searchInput.setText(tag.trim());
                    searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
                break;
        }
    }

    /**
     * Works like the main screen's version but searches only this page type through subCallback.
     * It records the keyword in history without showing the history list and leaves
     * SearchPageData.keyword unchanged.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (!isActive) {
            return false;
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            textView.setCursorVisible(false);
            String text = textView.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                showState(1);
                SearchHistoryStore.getInstance().search(this, text);
                lastKeyword = text;
                SearchPageData data = SearchPageData.getInstance();
                String type = this.pageType;
                SearchApi.getInstance(this).searchGlobal(text, type, data.subCallback);
                if (null != inputMethod) {
                    inputMethod.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }
        }
        return true;
    }

    /**
     * Called by the bus and also directly from onCreate, so a null result is accepted and handled
     * like an empty one. A non-empty result is filtered to a single list with no cap, for example
     * 8 videos and 2 apps on an "app" page show the 2 apps. A result holding only apps on a
     * "video" page still shows the result list, but empty.
     */
    @Subscribe
    public void globalSearchResult(SearchResult result) {
        if (null != result && !result.isEmpty()) {
            this.showState(3);
            SearchResult newResult;
            if (pageType.equals("video")) {
                newResult = new SearchResult();
                if (!result.videos.isEmpty()) {
                    for (int i = 0; i < result.videos.size(); i++) {
                        newResult.videos.add(result.videos.get(i));
                    }
                }
            } else {
                newResult = new SearchResult();
                if (!result.apps.isEmpty()) {
                    for (int i = 0; i < result.apps.size(); i++) {
                        newResult.apps.add(result.apps.get(i));
                    }
                }
            }
            resultAdapter.setResult(newResult);
        } else {
            showState(5);
        }
    }
    /**
     * Registering on the bus here means results reach globalSearchResult only while resumed;
     * unlike the main screen, no recommendation or history load happens here.
     */
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
        FloatDpadController.getInstance(this).showIcon();
    }
    /**
     * Unregisters from the bus, so results that arrive after the pause do not reach this screen.
     */
    protected void onPause() {
        SearchHistoryStore.getInstance().remove(this);
        FloatDpadController.getInstance(this).removeIcon();
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }
    /**
     * Holds the activity weakly, as MainHandler does, but hint lookups here are limited to the
     * page type instead of "all".
     */
    static final class SubHandler extends WeakHandler<GlobalSearchSubActivity> {
        public SubHandler(GlobalSearchSubActivity gsac) {
            super(gsac);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlobalSearchSubActivity activity = ref.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 4: // query search hints
                    String text = msg.obj.toString();
                    SearchApi.getInstance(activity).loadSearchTips(text, activity.pageType, activity.resultCallback);
                    break;
            }
        }
    }
}

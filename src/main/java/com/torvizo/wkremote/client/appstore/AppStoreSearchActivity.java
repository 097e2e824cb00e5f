/*
 * Runs the app store search. onCreate fills the hot-keyword list from AppStoreApi. A typed or
 * tapped keyword is sent as a search, and its ResultCallback swaps the keyword list for either the
 * result list or an empty-result message. The input box's text watcher and editor action listener
 * both get this activity, and the search, delete and cancel buttons all go through onClick.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.AppStoreApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用搜索：热词和输入的关键字，结果列表与推荐列表相同
 */
public final class AppStoreSearchActivity extends FragmentActivity implements View.OnClickListener {
    View searchButton;
    View deleteButton;
    View cancelButton;
    private EditText inputView;
    private ListView keywordList;
    private ListView resultList;
    private TextView emptyView;
    private AppListAdapter adapter;

    /**
     * 搜索入口：点击打开搜索页
     */
    static void bindEntry(View entry) {
        // The listener takes its context from the tapped view, so the entry works in any
        // activity's layout, as the category screen uses it.
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), AppStoreSearchActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store_search);
        inputView = (EditText) findViewById(R.id.appstore_search_input);
        searchButton = findViewById(R.id.appstore_search_go);
        deleteButton = findViewById(R.id.appstore_search_delete);
        cancelButton = findViewById(R.id.appstore_search_cancel);
        keywordList = (ListView) findViewById(R.id.appstore_search_keywords);
        resultList = (ListView) findViewById(R.id.appstore_search_result);
        emptyView = (TextView) findViewById(R.id.appstore_search_empty);
        adapter = new AppListAdapter(this);
        // Every result list shown on this screen carries the fixed source "13".
        adapter.source = "13";
        resultList.setAdapter(adapter);
        inputView.addTextChangedListener(new SearchTextWatcher(this));
        inputView.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text must be set first, because performClick reads the box; that way a
                // tapped word runs through the same path as a typed one.
                inputView.setText((String) parent.getItemAtPosition(position));
                searchButton.performClick();
            }
        });
        AppStoreApi.getInstance(this);
        AppStoreApi.loadKeywords(new KeywordCallback());
        // Watching starts in onCreate and stops in onDestroy, so it covers the whole life of the
        // screen rather than only the time it is resumed.
        adapter.watchInstalledApps(true);
    }

    @Override
    protected void onDestroy() {
        adapter.watchInstalledApps(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appstore_search_go:
                // 没有关键字时不搜索（此时搜索按钮已隐藏）
                String name = inputView.getText().toString().trim();
                if (name.length() > 0) {
                    // Each search gets its own ResultCallback holding the word, so the empty
                    // message names the word that was searched even if the box changed meanwhile.
                    AppStoreApi.search(name, new ResultCallback(name));
                }
                break;
            case R.id.appstore_search_delete:
                inputView.setText("");
                break;
            case R.id.appstore_search_cancel:
                finish();
                break;
        }
    }

    /**
     * 热词：data 为关键字数组
     */
    final class KeywordCallback implements ApiBase.Callback {
        @Override
        public void onObject(JSONObject data) {
        }

        @Override
        public void onArray(JSONArray data) {
            List<String> words = new ArrayList<String>();
            // Each entry is read as a string, so an array of N entries gives N rows in the order
            // received.
            for (int i = 0; i < data.length(); i++) {
                words.add(data.optString(i));
            }
            keywordList.setAdapter(new ArrayAdapter<String>(AppStoreSearchActivity.this,
                    android.R.layout.simple_list_item_1, words));
        }

        @Override
        public void onError(Throwable throwable) {
        }
    }

    /**
     * 搜索结果：整个回复 {"data":{"subitem":[...]}}，没有结果时显示提示
     */
    final class ResultCallback implements ApiBase.Callback {
        private final String name;

        ResultCallback(String name) {
            this.name = name;
        }

        @Override
        public void onObject(JSONObject response) {
            if (isFinishing()) {
                return;
            }
            // A reply without a data object counts as no results, so the empty message is shown.
            JSONObject data = response.optJSONObject("data");
            List<AppItem> list = data == null ? new ArrayList<AppItem>() : AppStoreJsonParser.parseSubItems(data);
            // Once any result reply arrives, the hot-word title and keyword list are hidden.
            findViewById(R.id.appstore_search_hot_title).setVisibility(View.GONE);
            keywordList.setVisibility(View.GONE);
            adapter.setApps(list);
            // The two visibilities are always opposite; for example, no hits for "abc" shows only
            // the message naming "abc", while hits show only the list.
            resultList.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // The message text is set on every reply but is visible only when the list is empty.
            emptyView.setText(getString(R.string.appstore_search_empty, name));
        }

        @Override
        public void onArray(JSONArray array) {
        }

        /**
         * A failed search leaves the screen exactly as it was.
         */
        @Override
        public void onError(Throwable throwable) {
        }
    }
}

/*
 * Lists the apps of one category by requesting AppStoreApi page by page. onCreate sends page 0,
 * and ClassifyCallback appends each non-empty page and moves pageIndex on.
 * ClassifyLoadMoreListener is given this activity for the list's load-more events. The adapter
 * watches installed apps only while the screen is resumed.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.widget.BottomLoadListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store apps of one category (the topic banner of the hot list), loaded page by page.
 */
public final class AppStoreClassifyItem extends BaseActivity2 {
    /**
     * Next page to request; advanced only when a non-empty page arrives.
     */
    int pageIndex = 0;
    /**
     * Category id from the "app_classify_key" extra, 0 when the extra is missing; it goes with the
     * page request.
     */
    int classifyKey;
    private BottomLoadListView listView;
    private LinearLayout loadingView;
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_store_hot_fragment);
        classifyKey = getIntent().getIntExtra("app_classify_key", 0);
        setTitle(getIntent().getStringExtra("app_classify_TITLE"));
        listView = (BottomLoadListView) findViewById(R.id.apphot_list);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading_progressbar);
        AppStoreSearchActivity.bindEntry(findViewById(R.id.appstore_search_entry));
        adapter = new AppListAdapter(this);
        adapter.source = getIntent().getStringExtra("app_classify_STAT");
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new ClassifyLoadMoreListener(this));
        // The list stays hidden behind the loading view until the first non-empty page or an error
        // arrives.
        listView.setVisibility(View.GONE);
        AppStoreApi.getInstance(this);
        AppStoreApi.loadAppsByType(pageIndex, classifyKey, new ClassifyCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turned on here and off in onPause, so installed apps are watched only while the screen
        // is in front.
        adapter.watchInstalledApps(true);
    }

    @Override
    protected void onPause() {
        adapter.watchInstalledApps(false);
        super.onPause();
    }

    /**
     * One page of the category: data.subitem[]; an empty page ends the list.
     */
    final class ClassifyCallback implements ApiBase.Callback {
        @Override
        public void onObject(JSONObject data) {
            if (isFinishing()) {
                return;
            }
            // The page's data.subitem entries become AppItems through the same parser the search
            // screen uses.
            List<AppItem> list = AppStoreJsonParser.parseSubItems(data);
            if (list.size() == 0) {
                listView.setLoadStatus(0);
                return;
            }
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.appendApps(list);
            listView.loadingMore = false;
            // Example: page 0 arrives with items, so pageIndex becomes 1 and the next request asks
            // for page 1; an error leaves pageIndex at 0, so the same page is asked for again.
            pageIndex++;
        }

        @Override
        public void onArray(JSONArray array) {
        }

        @Override
        public void onError(Throwable error) {
            if (isFinishing()) {
                return;
            }
            // An error shows whatever list is already loaded instead of the spinner, and it clears
            // loadingMore just as a successful page does.
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.loadingMore = false;
        }
    }
}

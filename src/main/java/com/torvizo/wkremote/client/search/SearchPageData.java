/*
 * Shares the last keyword and result between search screens through a lazily created singleton.
 * Both callbacks are created with this instance, so they reach the same shared state.
 */
package com.torvizo.wkremote.client.search;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.search.model.SearchResult;

/**
 * What the main search screen searched last (keyword and result), which the "more" screen starts
 * from, and the two callbacks that deliver search replies on the bus.
 */
public final class SearchPageData {
    private static SearchPageData instance;

    /**
     * There is no setter or lock: any class in this package reads and writes these fields
     * directly.
     */
    String keyword;
    SearchResult result;
    /** Stores the reply as the result, then posts it (main screen). */
    final ApiBase.Callback mainCallback = new SearchDataStoreListener(this);
    /** Only posts the reply (the "more" screen). */
    final ApiBase.Callback subCallback = new SearchDataCacheListener(this);

    public static synchronized SearchPageData getInstance() {
        if (instance == null) {
            instance = new SearchPageData();
        }
        return instance;
    }
}

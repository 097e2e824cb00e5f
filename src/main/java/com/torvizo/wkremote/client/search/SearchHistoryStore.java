/*
 * Keeps the keyword history in a lazily created singleton, backed by a private SharedPreferences
 * entry that stores the keywords joined by newlines. search loads the saved list on first use,
 * moves the keyword to the head and trims the list to MAX_SIZE. remove writes the current list
 * back, but only if it was loaded.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The global search's keyword history, newest first, kept in the preferences between runs. It is
 * read once (load) and written back when a search screen pauses (remove).
 */
public final class SearchHistoryStore {
    /** The history row shows four keywords; older ones are dropped. */
    private static final int MAX_SIZE = 4;
    private static final String PREFS = "global_search";
    private static final String KEY = "history";
    private static SearchHistoryStore instance;

    HistoryList history;
    /**
     * False until load runs. It gates both the lazy load in search and the save in remove, so a
     * remove before any load never overwrites the stored history with an empty list.
     */
    boolean loaded;

    public static synchronized SearchHistoryStore getInstance() {
        if (instance == null) {
            instance = new SearchHistoryStore();
        }
        return instance;
    }

    void load(Context context) {
        history = new HistoryList();
        String saved = prefs(context).getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String word : saved.split("\n")) {
                history.add(word);
            }
        }
        loaded = true;
    }

    /** Records a searched keyword at the head of the history and returns the history. */
    HistoryList search(Context context, String keyword) {
        if (!loaded) {
            load(context);
        }
        // Removing first keeps keywords unique: searching "b" on [a, b, c] gives [b, a, c] rather
        // than a duplicate.
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_SIZE) {
            history.remove(MAX_SIZE);
        }
        return history;
    }

    /** Saves the history when a search screen leaves the front. */
    void remove(Context context) {
        if (loaded) {
            prefs(context).edit().putString(KEY, TextUtils.join("\n", history)).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The keywords, newest first. */
    public static final class HistoryList extends ArrayList<String> {
    }
}

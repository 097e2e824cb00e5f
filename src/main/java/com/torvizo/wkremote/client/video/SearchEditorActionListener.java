/*
 * Handles the keyboard's search action on the video search screen. It runs a search for the
 * trimmed input text and records that text at the front of a history list capped at five entries.
 * The list is saved under the videohistorylist key and redrawn through the suggestion adapter,
 * then the soft keyboard is hidden.
 */
package com.torvizo.wkremote.client.video;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final VideoSearchActivity activity;

    SearchEditorActionListener(VideoSearchActivity videoSearchActivity) {
        this.activity = videoSearchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // actionId 3 is EditorInfo.IME_ACTION_SEARCH. Every other action only returns true, which
        // marks it as handled.
        if (actionId == 3) {
            if (this.activity.searchInput != null) {
                this.activity.searchInput.setCursorVisible(false);
                String title = this.activity.searchInput.getText().toString().trim();
                this.activity.search(title);
                // Keep at most 5 history entries, newest first
                if (!(title.isEmpty() || this.activity.historyList == null || this.activity.historyList.contains(title))) {
                    if (this.activity.historyList.size() < 5) {
                        this.activity.historyList.addFirst(title);
                    } else {
                        // When the list is full, the last and oldest entry is removed before the
                        // new one goes first. For example, [e,d,c,b,a] plus f gives [f,e,d,c,b].
                        this.activity.historyList.remove(this.activity.historyList.size() - 1);
                        this.activity.historyList.addFirst(title);
                    }
                    this.activity.saveList(this.activity.historyList, "videohistorylist");
                    this.activity.suggestAdapter.notifyDataSetChanged();
                }
            }
            // The keyboard is hidden even when searchInput is null.
            this.activity.hideSoftInput();
        }
        return true;
    }
}

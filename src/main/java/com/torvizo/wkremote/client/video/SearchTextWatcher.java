/*
 * Watches the search box. Each edit toggles the clear button and switches the activity to state 1.
 * An empty box brings back the history suggestions; other text schedules a suggestion request
 * through DianboApi, whose reply SuggestionCallback shows in the result list.
 */
package com.torvizo.wkremote.client.video;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.torvizo.wkremote.client.api.DianboApi;

final class SearchTextWatcher implements TextWatcher {
    final VideoSearchActivity activity;

    SearchTextWatcher(VideoSearchActivity videoSearchActivity) {
        this.activity = videoSearchActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the clear button takes up space only
        // while there is text.
        if (s.length() > 0) {
            this.activity.deleteButton.setVisibility(0);
        } else {
            this.activity.deleteButton.setVisibility(8);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String q = String.valueOf(this.activity.searchInput.getText());
        this.activity.switchState(1);
        // Empty text puts the suggestion adapter back on the list and sends no new request.
        if (TextUtils.isEmpty(q)) {
            if (this.activity.suggestAdapter != null) {
                this.activity.resultListView.setAdapter(this.activity.suggestAdapter);
                this.activity.suggestAdapter.notifyDataSetChanged();
            }
            return;
        }
        DianboApi api = DianboApi.getInstance(this.activity);
        SuggestionCallback callback = new SuggestionCallback(this);
        // Debounce: replace any pending suggestion request
        api.handler.removeCallbacks(api.pendingTask);
        // Only the latest text is requested when edits come less than 300 ms apart. For example,
        // typing a, ab and abc quickly sends only abc.
        api.pendingTask = api.new SearchTipsTask(q, callback);
        api.handler.postDelayed(api.pendingTask, 300);
    }
}

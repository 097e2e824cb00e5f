/*
 * Watches the sub search box. As text appears or disappears it shows or hides the delete button.
 * Once an edit settles it takes one of three paths: it calls the activity's ignore hook while
 * ignoreTextChange is set, switches to state 3 for blank input, or schedules a debounced what-4
 * message carrying the trimmed key on the activity's handler. Every path reads or writes fields
 * that the activity owns.
 */
package com.torvizo.wkremote.client.search;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SubSearchTextWatcher implements TextWatcher {

    final GlobalSearchSubActivity activity;

    SubSearchTextWatcher(GlobalSearchSubActivity context) {
        activity = context;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            activity.deleteButton.setVisibility(View.VISIBLE);
        } else {
            activity.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (activity.ignoreTextChange) {
            activity.onTextChangeIgnored();
        } else {
            // This reads the field instead of the Editable argument and trims it, so input made
            // only of spaces counts as empty.
            String key = activity.searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                activity.showState(3);
            } else {
                // query again only after 500 ms without further typing
                Message m = Message.obtain();
                m.what = 4;
                m.obj = key;
                // Cancelling the pending what-4 message first restarts the delay on each edit. For
                // example, input at 0 ms and again at 300 ms leaves only the second key, which is
                // delivered at 800 ms.
                activity.handler.removeMessages(4);
                activity.handler.sendMessageDelayed(m, 500L);
            }
        }
    }
}

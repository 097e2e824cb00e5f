/*
 * Lets the keyboard's search action run the same code as tapping the activity's search button, by
 * calling performClick on that button.
 */
package com.torvizo.wkremote.client.appstore;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener
  implements TextView.OnEditorActionListener
{
  final AppStoreSearchActivity activity;

  SearchEditorActionListener(AppStoreSearchActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // 3 is EditorInfo.IME_ACTION_SEARCH
    if (actionId == 3)
      this.activity.searchButton.performClick();
    // Returning false leaves the action unconsumed, so the editor's default handling still runs.
    return false;
  }
}

/*
 * Keeps the search bar's buttons in step with the query text. While any text is present, the
 * delete and search buttons show and cancel is hidden; when the text is empty, only cancel shows.
 * Only onTextChanged acts, and the other two callbacks are empty.
 */
package com.torvizo.wkremote.client.appstore;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher
  implements TextWatcher
{
  final AppStoreSearchActivity activity;

  SearchTextWatcher(AppStoreSearchActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (text.length() > 0)
    {
      this.activity.deleteButton.setVisibility(View.VISIBLE);
      this.activity.searchButton.setVisibility(View.VISIBLE);
      this.activity.cancelButton.setVisibility(View.GONE);
    }
    else
    {
      this.activity.deleteButton.setVisibility(View.GONE);
      this.activity.searchButton.setVisibility(View.GONE);
      this.activity.cancelButton.setVisibility(View.VISIBLE);
    }
  }
}

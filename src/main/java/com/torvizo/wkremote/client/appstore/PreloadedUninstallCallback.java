/*
 * Handles the HTTP response of a request made for AppUninstallActivity. On success it sets the
 * shared AppListRepository loading flag and shows a short toast through the activity. On failure
 * it does nothing.
 */
package com.torvizo.wkremote.client.appstore;

import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.AppListRepository;

import org.apache.http.Header;

final class PreloadedUninstallCallback extends TextHttpResponseHandler {
    final AppUninstallActivity activity;

    PreloadedUninstallCallback(AppUninstallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        //Nothing to do.
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseBody) {
        AppListRepository.getInstance().loading = true;
        // The duration 0 equals Toast.LENGTH_SHORT.
        Toast.makeText(activity, R.string.uninstall_preloaded_succeed, 0).show();
    }
}

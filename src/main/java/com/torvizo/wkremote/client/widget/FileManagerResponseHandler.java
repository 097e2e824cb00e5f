/*
 * Turns the reply to a file-manager request into a toast: a body of exactly "success" gives the
 * message that the file manager is opening on the TV, and any other non-empty body the message
 * asking to install it.
 */
package com.torvizo.wkremote.client.widget;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class FileManagerResponseHandler extends AsyncHttpResponseHandler {

    final DrawerButtonsFragment owner;

    FileManagerResponseHandler(DrawerButtonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty body shows nothing.
        if (responseBody.length > 0) {
            // A fragment that is no longer attached has no activity, so no toast is built.
            if (this.owner.getActivity() != null) {
                // Decoded with the platform default charset; the comparison below is exact, so
                // surrounding whitespace counts as a mismatch.
                String res = new String(responseBody);
                if ("success".equals(res)) {
                    Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.txt_open_file_manager_on_tv), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.txt_install_file_manager_on_tv), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Failed requests show no message.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}

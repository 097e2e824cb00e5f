/*
 * Handles the device's reply to an open-or-install request. A body of exactly "success" shows the
 * open-success toast. Any other non-empty body shows the install message and calls com.umeng.a.f.a
 * with a fixed key. A failed request makes only a call with its own key.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class VstInstallResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final Context context;

    VstInstallResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A null context or an empty body skips both the toast and the call, and the body must
        // equal "success" with no extra characters.
        if (responseBody.length > 0 && this.context != null) {
            if ("success".equals(new String(responseBody))) {
                Toast.makeText(this.context, R.string.video_open_success, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this.context, this.context.getString(R.string.vst_video_open_install), Toast.LENGTH_SHORT).show();
                com.umeng.a.f.a(this.context, "install_vst_apk");
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        com.umeng.a.f.a(this.context, "push_vst_apk_failed_device_connect");
    }
}

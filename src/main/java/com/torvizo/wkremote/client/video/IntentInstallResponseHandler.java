/*
 * Handles the device's HTTP reply to a request to open or install the app named by appName. A body
 * of exactly "success" shows the open-success toast; any other non-empty body shows an installing
 * message with the app name filled in and calls com.umeng.a.f.a with a fixed key and that name. A
 * failed request only makes that call with a different key.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class IntentInstallResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final Context context;
    final String appName;

    IntentInstallResponseHandler(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty body or a null context shows no toast and makes no call.
        if (responseBody.length > 0 && this.context != null) {
            if ("success".equals(new String(responseBody))) {
                Toast.makeText(this.context, R.string.video_open_success, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this.context, String.format("正在安装%s，马上就能看最新大片啦！", this.appName), Toast.LENGTH_SHORT).show();
                com.umeng.a.f.a(this.context, "install_intent_interface_apk", this.appName);
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        com.umeng.a.f.a(this.context, "push_intentinterface_apk_failed_device_connect", this.appName);
    }
}

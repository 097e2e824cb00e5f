package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.res.AssetManager;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.torvizo.wkremote.client.widget.UploadDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the token from the upload dialog and posts the bundled APK to the device.
 */
final class UploadDialogListener implements UploadDialog.UploadDialogCallback {

    final MiAutoInstallActivity.ActivityHandler handler;

    final MiAutoInstallActivity activity;

    UploadDialogListener(final MiAutoInstallActivity.ActivityHandler handler,
            final MiAutoInstallActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.finishIfActive();
    }

    @Override
    public final void onInputConfirmed(final String token) {
        // Must run before reading the field, because the field stays null until the first call.
        HttpClientHolder.getHttpClient();
        final AsyncHttpClient httpClient = HttpClientHolder.httpClient;
        final String upload_url = String.format("http://%s:6095/%s", activity.serverIp,
                token);
        try {
            // The APK is read from assets as a stream; a missing asset throws IOException and
            // finishes the activity.
            final InputStream is = activity.getAssets().open("server.apk",
                    AssetManager.ACCESS_STREAMING);
            final RequestParams params = new RequestParams();
            params.put("file", is, "server.apk");
            httpClient.post(upload_url, params,
                    new UploadResponseHandler(activity));
        } catch (IOException e) {
            e.printStackTrace();
            activity.finishIfActive();
        }
    }

    @Override
    public final void onCannotFindLink() {
        activity.finish();
    }
}

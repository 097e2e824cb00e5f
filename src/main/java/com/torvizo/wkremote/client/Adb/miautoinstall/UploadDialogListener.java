/*
 * Connects UploadDialog to the upload: a confirmed token posts server.apk to the box with the
 * shared client and UploadResponseHandler, while cancel or an unfound link ends the activity.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import com.torvizo.wkremote.client.widget.UploadDialog;

import java.io.IOException;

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
        // finishIfActive leaves a paused activity open.
        activity.finishIfActive();
    }

    @Override
    public final void onInputConfirmed(final String token) {
        try {
            // A missing asset throws IOException and finishes the activity.
            HttpClientHolder.upload(activity, HttpClientHolder.getHttpClient(), activity.serverIp, token,
                    new UploadResponseHandler(activity));
        } catch (IOException e) {
            e.printStackTrace();
            activity.finishIfActive();
        }
    }

    @Override
    public final void onCannotFindLink() {
        // Finishes even while paused, unlike the other exits here.
        activity.finish();
    }
}

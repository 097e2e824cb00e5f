/*
 * Continues an install after the TV asks for a check code. A confirmed code goes to the TV's
 * session check, whose reply is ignored, and also becomes the session for the APK upload. A cancel
 * reports status 0 to the installer's callback.
 */
package com.torvizo.wkremote.client.install;

import android.os.AsyncTask;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

final class InstallListener implements XiaomiCheckDialog.CheckCodeListener {

    final InstallTask task;

    InstallListener(InstallTask installTask) {
        task = installTask;
    }

    @Override
    public final void onConfirm(String s) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        String conSessionUrl = "http://" + task.owner.host + ":6095/phoneAppInstallV2?query=checkSessionId&session=" + s;
        asyncHttpClient.get(conSessionUrl, new ResponseHandler(task.owner));
        String upUrl = "http://" + task.owner.host + ":6095/phoneAppInstallV2?session=";
        // The upload uses the V2 install path with the typed code as the session, unlike the plain
        // path InstallTask uses with a fetched session id.
        if (Build.VERSION.SDK_INT >= 11)
            task.owner.new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{upUrl, s, task.apkPath});
        else
            task.owner.new UploadTask().execute(new String[]{upUrl, s, task.apkPath});
    }

    @Override
    public final void onCancel() {
        if (task.owner.callback != null) {
            task.owner.callback.onResult(0, task.owner.device);
        }
    }
}

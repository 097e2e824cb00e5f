/*
 * Asks the TV whether a given app is installed and, when the answer is ABSENT, starts an install
 * through DownloadTask. doInBackground builds the query URL from the current device and the first
 * parameter, fetches it, and parses the trimmed reply into an InstallStatus. onPostExecute clears
 * the running flag and posts an InstallCheckResult. On ABSENT it then builds the install URL and
 * hands it to DownloadTask, whose own flag drops it if a download is already running.
 */
package com.torvizo.wkremote.client.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.a.f;
import com.torvizo.common.data.StatusCodes.InstallStatus;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;

import java.lang.ref.WeakReference;

/**
 * 检查-安装辅助app.
 */
public final class InstallCheckTask extends AsyncLoader<Object, Void, Object> {
    private static boolean running;
    /**
     * Held weakly so that a finished task does not keep the caller's context alive.
     */
    private WeakReference<Context> contextRef;

    public InstallCheckTask(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        String requestUrl = "";
        RemoteClient remoteClient = RemoteClient.getInstance();
        requestUrl = ApiUrls.getChannelUrl(RemoteClient.getDevice(), args[0]);

        if (!TextUtils.isEmpty(requestUrl)) {
            String content = HttpUtils.httpGet(requestUrl);
            if (!TextUtils.isEmpty(content)) {
                return InstallStatus.parse(content.trim());
            }
        }

        // An empty URL and an empty reply both count as UNKNOWN.
        return InstallStatus.UNKNOWN;
    }

    @Override
    protected final void onPostExecute(Object result) {
        InstallStatus status = (InstallStatus) result;

        super.onPostExecute(status);

        EventBusHolder.getBus().post(new InstallCheckResult(status));
        if (status.equals(InstallStatus.ABSENT)) {
            RemoteClient remoteClient = RemoteClient.getInstance();
            String url = ApiUrls.getInstallUrl(RemoteClient.getDevice(),
                            "http://download.example/appstore/yaokong.php?p=dsj", "com.elinkway.tvlive2",
                            "\u7535\u89c6\u5bb6", "0");
            // The call below runs only while the referenced context still exists.
            if (contextRef != null && contextRef.get() != null) {
                f.a(contextRef.get(), "install_dsj_apk");
            }
            new DownloadTask().tryExecute(new String[]{url});
        }
    }

    @Override
    protected final boolean isRunning() {
        return running;
    }

    @Override
    protected final void setRunning(boolean running) {
        InstallCheckTask.running = running;
    }

    public static final class InstallCheckResult {
        public InstallStatus result;

        InstallCheckResult(InstallStatus result) {
            this.result = result;
        }
    }
}

/*
 * Runs on a background thread to make sure a helper activity is running on the adb host. It first
 * asks adb to start the activity. If the shell output is empty or contains "Error", it installs
 * the bundled server.apk asset and tries the start again. The Boolean outcome returns to the UI
 * thread, where the callback gets a success flag and a localized message, as long as the Context
 * is still alive.
 */
package com.torvizo.wkremote.client.Adb;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvizo.adb.AdbHelper;
import com.torvizo.wkremote.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;

public final class AdbInstallTask extends AsyncTask {

    /**
     * Held weakly so the task does not keep an Activity alive; both the background work and the
     * result step stop if it has been collected.
     */
    private WeakReference<Context> contextRef;

    private String host;

    private String apkPath;

    private InstallResultCallback callback;

    @Override
    protected final Object doInBackground(Object[] params) {
        return installServer();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean value = (Boolean) result;
        // If the Context has been collected, the callback is never called, so the caller gets no
        // result at all in that case.
        Context context = contextRef.get();
        if (context != null) {
            if (value) {
                callback.onResult(true, context.getString(R.string.adb_install_success));
            } else {
                callback.onResult(false, context.getString(R.string.adb_init_failed));
            }
        }
    }

    public AdbInstallTask(Context context, InetAddress address, String apkPath, InstallResultCallback callback) {
        // Turns the address into its text form once, so the rest of the task only deals with the
        // host string, as with the other constructor.
        this.host = address.getHostAddress();
        this.apkPath = apkPath;
        this.callback = callback;
        contextRef = new WeakReference<Context>(context);
    }

    public AdbInstallTask(Context context, String host, String apkPath, InstallResultCallback callback) {
        this.host = host;
        this.apkPath = apkPath;
        this.callback = callback;
        contextRef = new WeakReference<Context>(context);
    }

    private Boolean installServer() {
        boolean result = false;

        Context context = contextRef.get();
        // The asset cannot be opened without a Context, so the task reports failure straight away.
        if (context == null) {
            return false;
        }

        String resultStr = AdbHelper.executeShell(" am start -n com.torvizo.wkhelper/com.torvizo.wkhelper.ProxyActivity1", host);

        if (TextUtils.isEmpty(resultStr) || resultStr.contains("Error")) {
            // helper could not be started: push server.apk and try starting it again
            InputStream inputReader = null;
            try {
                // An IOException here skips the install and the retry and leaves result false; the
                // finally block still runs.
                inputReader = context.getResources().getAssets().open("server.apk");
                String dir = apkPath;

                result = AdbHelper.install(dir, inputReader, host);
                String retryStr = AdbHelper.executeShell(" am start -n com.torvizo.wkhelper/com.torvizo.wkhelper.ProxyActivity1", host);

                // Success depends only on the second start command; the install result is
                // overwritten.
                if (TextUtils.isEmpty(retryStr) || retryStr.contains("Error")) {
                    result = false;
                } else {
                    result = true;
                }
            } catch (IOException e) {
            } finally {
                // Any exception while closing or disconnecting is swallowed, so the result
                // computed above is what gets returned.
                try {
                    inputReader.close();
                    AdbHelper.disconnect(host);
                } catch (Exception e) {
                }
            }
        } else {
            // The helper answered on the first try, so no install is needed; the connection is
            // released and the task reports success.
            AdbHelper.disconnect(host);
            result = true;
        }
        return result;
    }

    public interface InstallResultCallback {
        void onResult(boolean isSuccess, String info);
    }

}

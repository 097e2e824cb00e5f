/*
 * Prepares the bundled APK and asks the TV over HTTP on port 6095 whether it may be installed, off
 * the main thread. checkAndInstall copies the asset into app storage and opens it as the
 * installer's shared apkStream. It then reads the TV platform from the isAlive reply and either
 * fetches and releases an install session or finds that a check code is needed, returning a status
 * code. onPostExecute turns that code into a callback, an UploadTask on the session, or the
 * check-code dialog, whose listener keeps this task to reach apkPath and the installer.
 */
package com.torvizo.wkremote.client.install;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.Util.FileOpener;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.Util.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

final class InstallTask extends AsyncTask {

    /**
     * Set only after the asset copy and stream open both succeed, so it stays null on any failure
     * before then.
     */
    String apkPath;
    final RemoteInstaller owner;

    InstallTask(RemoteInstaller installer) {
        owner = installer;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkAndInstall((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Integer status = (Integer) o;
        super.onPostExecute(status);
        // 0: failed, 2: session ready for upload, 5: old TV version, 6: TV asks for a check code
        String url = "http://" + owner.host + ":6095/phoneAppInstall?session=";
        switch (status) {
            case 0:
                if (owner.callback != null) {
                    owner.callback.onResult(0, owner.device);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= 11)
                    owner.new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, owner.session, apkPath});
                else
                    owner.new UploadTask().execute(new String[]{url, owner.session, apkPath});
                break;
            case 5:
                if (owner.callback != null) {
                    owner.callback.onResult(5, owner.device);
                }
                break;
            // Without a context, or with prompting disabled, this case ends the run with no
            // callback.
            case 6:
                if (owner.context != null && owner.allowPrompt) {
                    XiaomiCheckDialog dialog = new XiaomiCheckDialog(owner.context);
                    dialog.listener = new InstallListener(this);
                    dialog.show();
                }
                break;
        }
    }

    private Integer checkAndInstall(String... args) {
        String path = null;

        // Null args or a missing context give status 0 at once, before any network call.
        if (args != null && owner.context != null) {
            path = args[0];
            FileOpener info = ((MyApp) owner.context.getApplicationContext()).storageInfo;
            if (info != null) {
                File storeDir = null;
                // The copy goes to external app files when the custom flag is set, creating the
                // folder if needed, and otherwise to internal app files; either way the file is
                // named server.apk.
                if (info.useCustomDir) {
                    storeDir = info.context.getExternalFilesDir(null);
                    if (storeDir != null && !storeDir.isDirectory()) {
                        storeDir.mkdirs();
                    }
                } else {
                    storeDir = info.context.getFilesDir();
                }
                File apkFile = new File(storeDir, "server.apk");
                // The prefix is asset: plus two backslashes, eight characters, so asset: followed
                // by two backslashes and server.apk yields the asset name server.apk via
                // substring(8). A copy or open failure is swallowed and leaves apkStream unset.
                if (!TextUtils.isEmpty(path) && path.startsWith("asset:\\\\")) {
                    try {
                        FileUtil.copyAsset(owner.context, path.substring(8), info.openOutput(storeDir, "server.apk"));
                        owner.apkStream = new FileInputStream(apkFile);
                        apkPath = apkFile.getAbsolutePath();
                    } catch (IOException e) {
                    }
                }
            }

            // Stays 0 unless a branch below sets 2, 5 or 6; any parse or network exception drops
            // to the catch and keeps whatever was already set.
            int status = 0;
            String alive = "http://" + owner.host + ":6095/request?action=isAlive";
            String session = "http://" + owner.host + ":6095/phoneAppInstall?query=getSessionId";
            String checkSessionId = "http://" + owner.host + ":6095/phoneAppInstallV2?query=checkSessionId&session=" + null;
            String closeSessionDialogue = "http://" + owner.host + ":6095/phoneAppInstall?query=closeSessionDialogue";

            String response = "";
            response = HttpUtils.httpGet(alive);
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        owner.platform = data.optInt("platform");
                    }
                    int version = owner.platform;
                    // Platforms up to 204 get status 5; for example, a reply with platform 204
                    // skips every session call.
                    if (version > 204) {
                        String cSessionId = HttpUtils.httpGet(checkSessionId);
                        // A non-empty check reply decides alone: a data_status other than 200
                        // gives 6, while 200 leaves status 0. Only an empty reply leads on to the
                        // session request.
                        if (!TextUtils.isEmpty(cSessionId)) {
                            JSONObject checkObj = new JSONObject(cSessionId);
                            int code = checkObj.optInt("data_status");
                            if (code != 200) {
                                status = 6;
                            }
                        } else {

                            response = HttpUtils.httpGet(session);
                            if (!TextUtils.isEmpty(response)) {
                                jsonObject = new JSONObject(response);
                                owner.session = jsonObject.optString("session_id");
                                if (!TextUtils.isEmpty(owner.session)) {
                                    // The half-second pause sits between getting the session id
                                    // and asking the TV to close its session dialog; status 2
                                    // needs that close call to answer data_status 200.
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {

                                    }
                                    response = HttpUtils.httpGet(closeSessionDialogue);
                                    if (!TextUtils.isEmpty(response)) {
                                        jsonObject = new JSONObject(response);
                                        int code = jsonObject.optInt("data_status");
                                        if (code == 200) {
                                            status = 2;
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        status = 5;
                    }
                }
            } catch (Exception e) {

            }

            return status;
        } else {
            return 0;
        }
    }
}

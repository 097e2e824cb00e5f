/*
 * Reacts to the result of an ADB install of the server onto a chosen device, but only while the
 * activity's active flag is set. On success it makes the device the current remote client device,
 * refreshes and redraws the device list and shows a success toast. On failure it redraws the list,
 * shows a failure toast and opens the help page in TucaoWebView.
 */
package com.torvizo.wkremote.client.device;

import android.content.Intent;
import android.widget.Toast;

import com.torvizo.wkremote.client.Adb.AdbInstallTask;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

final class AdbInstallCallback implements AdbInstallTask.InstallResultCallback {
    final DeviceFragmentActivity activity;
    final DeviceInfo info;

    AdbInstallCallback(DeviceFragmentActivity activity, DeviceInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onResult(boolean success, String result) {
        DeviceFragmentActivity activity = this.activity;
        // Results that arrive once the activity is no longer active are dropped, so no toast is
        // shown and no web view is started.
        if (activity.active) {
            if (success) {
                activity.hideProgress();
                RemoteClient.getInstance();
                RemoteClient.setDevice(info);
                activity.refreshDevices();
                Toast.makeText(activity, R.string.adb_install_success, Toast.LENGTH_SHORT).show();
                activity.updateDeviceView();
                com.umeng.a.f.a(activity, "initialize_success");
                return;
            }
            activity.updateDeviceView();
            Toast.makeText(activity, R.string.adb_init_failed, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, TucaoWebView.class);
            // The help page URL carries the app's version code as its v parameter.
            intent.putExtra("website", String.format("http://static1.tvremote.example/foreign/help.html?wkfrom=client&v=%s", FileUtil.getVersionCode(activity)));
            activity.startActivity(intent);
            com.umeng.a.f.a(activity, "initialize_error", result);
        }
    }
}

/*
 * Maps RemoteInstaller result codes to screen actions for the device being installed. Code 0
 * registers the device and closes the activity with result 102. Code 2 asks the current installer
 * to probe, and 3 makes the device the current remote client device, as a successful ADB install
 * does. Code 4 shows a failure toast and the help page, and 5 registers the device while staying
 * on the screen. Any other code is ignored.
 */
package com.torvizo.wkremote.client.device;

import android.content.Intent;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.install.RemoteInstaller;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

final class InstallResultListener implements RemoteInstaller.InstallCallback {
    final DeviceFragmentActivity activity;

    InstallResultListener(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int resultCode, DeviceInfo device) {
        switch (resultCode) {
            case 0:
                activity.hideProgress();
                DeviceManager.getInstance().add(device);
                activity.refreshDevices();
                activity.hideProgress();
                activity.setResult(102);
                activity.finish();
                // Called after finish so that closing uses the slide-in-from-right and
                // slide-out-to-left animations instead of the default ones.
                activity.overridePendingTransition(
                        R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
                return;
            case 2:
                // The probe goes to whatever installer the activity holds at this point, and
                // nothing happens if it holds none.
                if (activity.installer != null) {
                    activity.installer.startProbe();
                }
                return;
            case 3:
                activity.hideProgress();
                RemoteClient.getInstance();
                RemoteClient.setDevice(device);
                activity.refreshDevices();
                Toast.makeText(activity, R.string.adb_install_success, Toast.LENGTH_SHORT).show();
                activity.updateDeviceView();
                com.umeng.a.f.a(activity, "initialize_success");
                return;
            case 4:
                activity.hideProgress();
                Toast.makeText(activity, R.string.xiaomi_open_failed, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, TucaoWebView.class);
                intent.putExtra("website", String.format("http://static1.tvremote.example/foreign/help.html?wkfrom=client&v=%s", FileUtil.getVersionCode(activity)));
                activity.startActivity(intent);
                return;
            case 5:
                activity.hideProgress();
                DeviceManager.getInstance().add(device);
                activity.refreshDevices();
                activity.updateDeviceView();
                return;
            default:
                return;
        }
    }
}

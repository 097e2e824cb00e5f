/*
 * Opens the help page in TucaoWebView, with the app's version code in the URL, when either the
 * move-devices help item or the Wi-Fi permission item is tapped. Any other view id does nothing.
 */
package com.torvizo.wkremote.client.device;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

final class HelpClickListener implements View.OnClickListener {

    final DeviceFragmentActivity.DeviceListAdapter item;

    HelpClickListener(DeviceFragmentActivity.DeviceListAdapter item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(item.activity, TucaoWebView.class);
        switch (view.getId()) {
            // This case builds its own Intent; the one created above is used only by the Wi-Fi
            // permission case.
            case R.id.devices_item_help_movedevices: {
                Intent intent1 = new Intent(item.activity, TucaoWebView.class);
                intent1.putExtra("website", String.format("http://static1.tvremote.example/foreign/help.html?wkfrom=client&v=%s", FileUtil.getVersionCode(item.activity)));
                item.activity.startActivity(intent1);
                break;
            }
            case R.id.devices_item_wifi_permission_remove: {
                intent.putExtra("website", String.format("http://static1.tvremote.example/foreign/help.html?wkfrom=client&v=%s", FileUtil.getVersionCode(item.activity)));
                item.activity.startActivity(intent);
                com.umeng.a.f.a(item.activity, "WIFI_PERMISSION_COURSE");
                break;
            }
        }
    }
}

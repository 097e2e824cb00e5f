/*
 * A click on the attached view calls the activity's connect with 0, while the scan's auto-connect
 * fallback passes 1.
 */
package com.torvizo.wkremote.client.device;

import android.view.View;

final class ReconnectClickListener implements View.OnClickListener {
    final DeviceFragmentActivity.DeviceListAdapter item;

    ReconnectClickListener(DeviceFragmentActivity.DeviceListAdapter item) {
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        item.activity.connect(0);
    }
}

/*
 * Counts taps through the activity's shared tapCount field. Taps one to four show nothing; the
 * fifth shows the build channel from ChannelUtil in a toast and resets the count.
 */
package com.torvizo.wkremote.client.device;

import android.view.View;
import android.widget.Toast;

import com.torvizo.util.ChannelUtil;

// 5次点击设备页面
final class DebugClickListener implements View.OnClickListener {
    final DeviceFragmentActivity activity;

    DebugClickListener(DeviceFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ++activity.tapCount;
        if (activity.tapCount >= 5) {
            String channel = ChannelUtil.getChannel(activity);
            Toast.makeText(activity, channel, Toast.LENGTH_SHORT).show();
            activity.resetTapCount();
        }
    }
}

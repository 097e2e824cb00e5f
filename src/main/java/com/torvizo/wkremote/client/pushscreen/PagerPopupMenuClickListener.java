/*
 * Handles taps in the media pager's popup menu. Only the slideshow item acts: it starts
 * SlideShowActivity at the pager's current page when RemoteClient reports a device with an
 * address, and otherwise opens DeviceFragmentActivity, after which the popup is closed.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class PagerPopupMenuClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    PagerPopupMenuClickListener(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_folder_popup_slide:
                // Slideshow needs a loaded folder. It opens at the pager's current item, or sends
                // the user to pick a device when none is connected.
                if (this.activity.folder == null || this.activity.folder.mediaFiles == null) {
                    return;
                }
                // The returned instance is discarded; only the static getDevice result below is
                // used.
                RemoteClient.getInstance();
                DeviceInfo device = RemoteClient.getDevice();
                // Both a device and its address are needed; a device entry without an address
                // counts as not connected and leads to the device picker.
                if (device != null && device.address != null) {
                    Intent intent = new Intent(this.activity, SlideShowActivity.class);
                    intent.putExtra("INTENT_KEY_FOLDER_NAME", this.activity.folderName);
                    // The value is the pager's item index, e.g. if the pager shows item 3, the
                    // extra carries 3.
                    intent.putExtra("INTENT_KEY_INIT_POSITION", this.activity.viewPager.getCurrentItem());
                    intent.putExtra("INTENT_KEY_SLIDEPAGE", 1);
                    this.activity.startActivity(intent);
                    break;
                }
                Intent intent2 = new Intent(this.activity, DeviceFragmentActivity.class);
                this.activity.startActivity(intent2);
                break;
            default:
                break;
        }
        // Runs for every click, including unknown ids. The early return above skips dismissing
        // when no folder is loaded.
        this.activity.popupWindow.dismiss();
    }
}

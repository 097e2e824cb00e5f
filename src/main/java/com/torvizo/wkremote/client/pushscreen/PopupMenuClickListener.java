/*
 * Handles taps on the entries of the MediaFolderActivity popup menu. The name and time entries
 * sort the current folder's files in place and refresh the adapter. The slide entry starts
 * SlideShowActivity for the folder, or opens DeviceFragmentActivity when no device with an address
 * is selected. The popup is dismissed after each tap except when the slide entry finds no folder.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.Collections;

final class PopupMenuClickListener implements View.OnClickListener {
    final MediaFolderActivity activity;

    PopupMenuClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_folder_popup_name:
                try {
                    MediaFolderActivity.NameComparator cmp = activity.new NameComparator();
                    Collections.sort(activity.currentFolder.mediaFiles, cmp);
                    // The list is sorted in place, so the adapter is told to redraw it.
                    activity.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // a failed sort leaves the list as it was
                }
                break;
            case R.id.media_folder_popup_time:
                try {
                    MediaFolderActivity.TimeComparator cmp = activity.new TimeComparator();
                    Collections.sort(activity.currentFolder.mediaFiles, cmp);
                    // Reversing after the sort gives the opposite of the comparator's own order.
                    Collections.reverse(activity.currentFolder.mediaFiles);
                    activity.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // a failed sort leaves the list as it was
                }
                break;
            case R.id.media_folder_popup_slide:
                if (activity.currentFolder == null || activity.currentFolder.mediaFiles == null) {
                    // Returning here skips the dismiss at the end, leaving the popup open.
                    return;
                }
                RemoteClient.getInstance();
                DeviceInfo d = RemoteClient.getDevice();
                if (d == null || d.address == null) {
                    Intent it = new Intent(activity, DeviceFragmentActivity.class);
                    activity.startActivity(it);
                    break;
                }
                Intent intent = new Intent(activity, SlideShowActivity.class);
                // No start position is sent, so SlideShowActivity falls back to index 0.
                intent.putExtra("INTENT_KEY_FOLDER_NAME", activity.folderName);
                intent.putExtra("INTENT_KEY_SLIDEPAGE", 2);
                activity.startActivity(intent);
                break;
        }
        activity.popupWindow.dismiss();
    }
}

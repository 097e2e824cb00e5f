/*
 * Handles a tap on an item in a MediaFolderActivity list. Taps are ignored while the activity is
 * not resumed or when the position lies outside the current folder's files. With no selected
 * device that has an address, the tap opens DeviceFragmentActivity. Otherwise it opens
 * PushScreenMediaActivity at the tapped item.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final MediaFolderActivity activity;

    FolderItemClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This guards against late taps and against a list that changed size, because the next
        // screen uses the position as an index into the same folder's files.
        if (!activity.isResumed || activity.currentFolder == null || activity.currentFolder.mediaFiles == null
                || activity.currentFolder.mediaFiles.size() <= position) {
            return;
        }
        RemoteClient.getInstance();
        DeviceInfo d = RemoteClient.getDevice();
        if (d == null || d.address == null) {
            Intent it = new Intent(activity, DeviceFragmentActivity.class);
            activity.startActivity(it);
            return;
        }
        Intent intent = new Intent(activity, PushScreenMediaActivity.class);
        intent.putExtra("INTENT_KEY_FOLDER_NAME", activity.currentFolder.folderName);
        intent.putExtra("INTENT_KEY_INIT_POSITION", position);
        activity.startActivity(intent);
    }
}

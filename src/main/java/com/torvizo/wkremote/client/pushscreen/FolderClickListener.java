/*
 * Turns a tap on a folder list row into a launch of MediaFolderActivity, carrying the folder's
 * name in the INTENT_KEY_FOLDER_NAME extra. It reads the activity's folders list and resumed flag
 * at the moment of the tap.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the folder detail screen for the tapped folder. The folder is passed by name only.
 */
final class FolderClickListener implements AdapterView.OnItemClickListener {
    final PushScreenActivity activity;

    FolderClickListener(PushScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Ignores taps while the activity is paused, and ignores positions past the list end.
        if (!this.activity.isResumed || this.activity.folders.size() <= i) {
            return;
        }
        // The cast assumes every entry of folders is a MediaFolder; only its name goes into the
        // extra, so the opened screen gets no other folder data from this intent.
        MediaFolder folder = (MediaFolder) this.activity.folders.get(i);
        Intent intent = new Intent(this.activity, MediaFolderActivity.class);
        intent.putExtra("INTENT_KEY_FOLDER_NAME", folder.folderName);
        this.activity.startActivity(intent);
    }
}

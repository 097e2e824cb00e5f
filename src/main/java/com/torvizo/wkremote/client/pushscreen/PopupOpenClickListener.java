/*
 * Shows the MediaFolderActivity popup below its menu anchor, building the popup on the first tap
 * and reusing it afterwards.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class PopupOpenClickListener implements View.OnClickListener {
    final MediaFolderActivity activity;

    PopupOpenClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.popupWindow == null) {
            MediaFolderActivity.createPopupWindow(activity);
        }
        activity.popupWindow.showAsDropDown(activity.menuAnchor, 0, 0);
    }
}

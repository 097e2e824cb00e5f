/*
 * Opens the activity's drop-down menu under its anchor view, creating the popup window on the
 * first tap and reusing it on later taps.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class PopupOpenListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    PopupOpenListener(PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.popupWindow == null) {
            PushScreenMediaActivity.createPopupWindow(this.activity);
        }
        this.activity.popupWindow.showAsDropDown(this.activity.menuAnchor, 0, 0);
    }
}

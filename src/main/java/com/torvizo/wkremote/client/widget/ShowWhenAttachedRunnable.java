/*
 * Calls show() on the popup only when its anchor exists and is attached to a window, which a
 * non-null window token shows.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;

final class ShowWhenAttachedRunnable implements Runnable {
    final DropdownPopup popup;

    ShowWhenAttachedRunnable(DropdownPopup mListPopupWindow) {
        this.popup = mListPopupWindow;
    }

    @Override
    public final void run() {
        View anchorView = this.popup.anchorView;
        if (anchorView != null && anchorView.getWindowToken() != null) {
            this.popup.show();
        }
    }
}

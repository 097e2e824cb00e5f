/*
 * Confirm starts a view intent for a market search link, then logs an analytics event whether or
 * not the market opened. Cancel does nothing here.
 */
package com.torvizo.wkremote.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * "Download" in the daily recommendation dialog looks the recommended app up in the app market;
 * "Cancel" only closes the dialog.
 */
final class RecommendDialogListener implements ConfirmDialog.ConfirmDialogCallback {
    final MainActivity2 activity;

    RecommendDialogListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        // A missing market app makes startActivity throw ActivityNotFoundException. It is caught
        // so the analytics event below is still recorded.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Novaplay")));
        } catch (ActivityNotFoundException e) {
            // no market app on the phone
        }
        com.umeng.a.f.a(activity, "recmd_cetusplay_download");
    }

    @Override
    public final void onCancel() {
    }
}

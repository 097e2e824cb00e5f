/*
 * Confirming builds a market details link from the running package name and starts a view intent
 * for it. Cancelling does nothing here.
 */
package com.torvizo.wkremote.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.torvizo.wkremote.client.widget.ConfirmDialog;

/**
 * Buttons of the "not authorized" dialog: the first opens this app's page in the app market, where
 * the genuine copy is installed; the second lets the user go on with this copy.
 */
final class MarketDialogListener implements ConfirmDialog.ConfirmDialogCallback {
    final MainActivity2 activity;

    MarketDialogListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        // When no app on the phone handles market links, startActivity throws
        // ActivityNotFoundException, which is swallowed, so the tap simply has no effect.
        try {
            // Using getPackageName means the link always points at the package id of the build
            // that is running.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // no market app on the phone
        }
    }

    @Override
    public final void onCancel() {
    }
}

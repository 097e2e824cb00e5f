/*
 * Shows a titled list of timer names. When a row is tapped, it reads the value at the same index
 * in a parallel integer array and passes that value to the listener.
 */
package com.torvizo.wkremote.client.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torvizo.wkremote.client.R;

/**
 * Child lock: lists the lock timers (R.array.child_lock_timer_names, minutes in
 * R.array.child_lock_timers) and hands the picked one to the listener.
 */
public final class ChildLockDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Set directly by the host; while it is null a choice is ignored and the list dialog just
     * closes.
     */
    public OnTimerSelectedListener listener;

    public static ChildLockDialog newInstance() {
        return new ChildLockDialog();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.child_lock_title)
                .setItems(R.array.child_lock_timer_names, this)
                .create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Both arrays must have the same order and length; a tapped row with no matching entry
            // in the timers array throws ArrayIndexOutOfBoundsException.
            listener.onTimerSelected(getResources().getIntArray(R.array.child_lock_timers)[which]);
        }
    }

    public interface OnTimerSelectedListener {
        void onTimerSelected(int timer);
    }
}

/*
 * Builds an alert dialog that asks before powering off the TV. Only the positive button is wired
 * to this fragment, so only a click there sends the power key code to ControllerManager and then
 * notifies the optional confirm listener.
 */
package com.torvizo.wkremote.client.poweroff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;

/**
 * Power-off confirmation for TV servers that take the power key over the packet transport: on
 * confirm the key goes out and the listener follows up.
 */
public final class DialogCallbacks extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * May stay null, in which case confirming only sends the key.
     */
    public DialogConfirmListener confirmListener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.txt_notice)
                .setMessage(R.string.txt_confirm_to_power_off_tv)
                .setPositiveButton(R.string.txt_power_off_yes, this)
                .setNegativeButton(R.string.txt_cancel_poweroff, null)
                .create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The key goes out before the listener runs. The which argument is not checked because
        // only the positive button registers this fragment as its listener, and the negative
        // button's null listener just dismisses.
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_POWER);
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public interface DialogConfirmListener {
        void onConfirm();
    }
}

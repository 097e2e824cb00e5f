/*
 * Shows a yes/cancel confirmation in a DialogFragment built from the dialog_confirm layout. A
 * factory packs the title, message, button labels and a flag into the fragment's arguments, and
 * onCreateView reads them back to fill the views and wire the clicks. onCreateDialog strips the
 * title bar and window background, and onStart adjusts the dim. Each click on a button or on its
 * surrounding frame goes to the optional listener, and then the dialog dismisses itself.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public final class ConfirmDialog extends DialogFragment implements View.OnClickListener {
    TextView messageView;
    TextView titleView;
    Button okButton;
    Button cancelButton;
    FrameLayout yesLayout;
    FrameLayout cancelLayout;
    /**
     * Set by the caller after creating the dialog. It may stay null, and then clicks only dismiss.
     */
    public ConfirmDialogCallback listener;

    /**
     * Flag 0 keeps the message visible and leaves the OK button's compound drawables in place. The
     * strings travel in a Bundle so that onCreateView can read them back.
     */
    public static ConfirmDialog newInstance(String str, String str2, String str3, String str4) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", str);
        bundle.putString("message", str2);
        bundle.putString("yes_btn_text", str3);
        bundle.putString("cancel_btn_text", str4);
        bundle.putInt("flag", 0);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Takes the same arguments as newInstance but stores flag 8, which makes onCreateView remove
     * the OK button's compound drawables.
     */
    public static ConfirmDialog newInstanceNoIcon(String str, String str2, String str3, String str4) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", str);
        bundle.putString("message", str2);
        bundle.putString("yes_btn_text", str3);
        bundle.putString("cancel_btn_text", str4);
        dialog.setArguments(bundle);
        bundle.putInt("flag", 8);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View dialogView = layoutInflater.inflate(R.layout.dialog_confirm, viewGroup, false);
        okButton = (Button) dialogView.findViewById(R.id.btn_ok);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        messageView = (TextView) dialogView.findViewById(R.id.tv_info);
        yesLayout = (FrameLayout) dialogView.findViewById(R.id.ll_yes);
        cancelLayout = (FrameLayout) dialogView.findViewById(R.id.ll_cancel);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            String message = arguments.getString("message");
            String yesText = arguments.getString("yes_btn_text");
            String cancelText = arguments.getString("cancel_btn_text");
            int flag = arguments.getInt("flag", 0);
            // Bit 2 of the flag hides the message view. Neither factory sets it (0 and 8 both have
            // bit 2 clear), so both show the message.
            if ((flag & 2) == 0) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Bit 8 clears all four compound drawables of the OK button, for example an icon
            // beside its label.
            if ((flag & 8) > 0) {
                okButton.setCompoundDrawables(null, null, null, null);
            }
            messageView.setText(message);
            titleView.setText(title);
            okButton.setText(yesText);
            cancelButton.setText(cancelText);
        }
        // Both buttons and their enclosing frames take clicks, so a tap anywhere in either frame
        // counts as that choice; onClick tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        yesLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, and onCreateDialog
        // runs before that happens. The transparent background lets the inflated layout supply the
        // dialog's whole look.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs once the dialog window exists. FLAG_DIM_BEHIND stays on, but with dimAmount 0
        // nothing behind the dialog is darkened.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public final void onClick(View view) {
        // OK and the yes frame call onConfirm; cancel and its frame call onCancel. The listener
        // runs before dismissAllowingStateLoss, which does not throw if the host's state was
        // already saved. Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ll_yes:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ll_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Receives the user's choice; exactly one of the two methods runs for each handled click.
     */
    public interface ConfirmDialogCallback {
        public void onConfirm();

        public void onCancel();

    }
}

/*
 * Asks the user for text in a dialog with cancel, OK and cannot-find-link buttons. newInstance
 * stores the prompt in a static field, and onCreateView puts it on screen and wires the buttons.
 * onCreateDialog removes the title bar and window background. Cancel and cannot-find-link dismiss
 * and then notify the listener. OK acts only when a listener is set: it passes the typed text on,
 * or shows a toast when the field is empty.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

public final class UploadDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it: any later onCreateView shows the text from the most
     * recent newInstance call. It is not stored in the fragment's arguments.
     */
    private static String promptText;
    public UploadDialogCallback listener;
    private TextView promptView;
    private EditText inputField;

    public static UploadDialog newInstance(String prompt) {
        promptText = prompt;
        return new UploadDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View dialogView = layoutInflater.inflate(R.layout.dialog_xiaomi_install, viewGroup, false);
        // inputField is assigned only here, so onClick checks it for null.
        if (dialogView != null) {
            Button canNotFindLinkButton = (Button) dialogView.findViewById(R.id.btn_cannot_find_link);
            Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
            inputField = (EditText) dialogView.findViewById(R.id.edittext);
            promptView = (TextView) dialogView.findViewById(R.id.dialog_xiaomi_prompt);
            promptView.setText(promptText);
            canNotFindLinkButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        }
        return dialogView;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Dismisses first and then notifies the listener, if one is set.
            case R.id.btn_cannot_find_link:
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCannotFindLink();
                }
                break;
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_ok:
                // Without a listener, OK does nothing at all. With one, the dialog closes first;
                // missing or empty input shows a short toast and skips the callback, and otherwise
                // the text goes to onInputConfirmed.
                if (listener != null) {
                    dismissAllowingStateLoss();
                    if (inputField == null || TextUtils.isEmpty(inputField.getText().toString())) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.xiaomi_input_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onInputConfirmed(inputField.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Exactly one method runs for each handled click.
     */
    public interface UploadDialogCallback {
        void onCannotFindLink();

        void onInputConfirmed(String str);

        void onCancel();
    }
}

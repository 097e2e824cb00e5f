/*
 * Shows a styled dialog where the user types a check code and hands the result to a
 * CheckCodeListener. onCreate inflates the layout and wires the OK and cancel frames to onClick.
 * onClick dismisses the dialog before calling onCancel, or before calling onConfirm with the typed
 * text.
 */
package com.torvizo.wkremote.client.install;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;

import java.lang.ref.WeakReference;

public final class XiaomiCheckDialog extends Dialog implements View.OnClickListener {
    /**
     * Held weakly; once the context is gone, clicks are ignored and the dialog stays as it is.
     */
    private WeakReference<Context> contextRef;
    private EditText codeInput;
    /**
     * Set by the caller after construction; with a null listener the dialog still closes.
     */
    CheckCodeListener listener;

    public interface CheckCodeListener {

        public abstract void onCancel();

        public abstract void onConfirm(String code);

    }

    public XiaomiCheckDialog(Context context) {
        super(context, R.style.xiaomi_check_dialog);
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xiaomi_check);
        codeInput = (EditText) findViewById(R.id.dialog_xiaomi_check_code);
        ((FrameLayout) findViewById(R.id.dialog_xiaomi_check_ok)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.dialog_xiaomi_check_cancel)).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        Context context = contextRef.get();
        if (context != null) {
            switch (view.getId()) {
                case R.id.dialog_xiaomi_check_cancel:
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
                case R.id.dialog_xiaomi_check_ok:
                    if (codeInput != null && contextRef != null) {
                        // An empty code keeps the dialog open and shows a toast; any non-empty
                        // text, even spaces, is passed on unchanged.
                        if (TextUtils.isEmpty(codeInput.getText().toString())) {
                            Toast.makeText(context, context.getString(R.string.dialog_xiaomi_check), Toast.LENGTH_SHORT).show();
                        } else {
                            dismiss();
                            if (listener != null) {
                                listener.onConfirm(codeInput.getText().toString());
                            }
                        }
                    }
                    break;
            }
        }
    }


}

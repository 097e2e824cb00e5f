/*
 * Confirmation dialog fragment with a title, OK and cancel controls, and a clean-data checkbox.
 * newInstance stores the title in the arguments bundle, and onCreateView reads it back.
 * onCreateDialog and onStart remove the title bar, make the window background transparent and set
 * the dim amount to zero. Confirming passes the checkbox state to the public listener as the
 * string "true" or "false" and then dismisses. Cancelling only dismisses. The caller must set the
 * listener before the user taps OK, or the answer is lost.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public final class UninstallConfirmDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
    /**
     * Stays "true" until the checkbox actually fires a change. Confirming without touching it
     * therefore reports "true", whatever checked state the layout starts with.
     */
    public String confirmValue = "true";
    Button cancelButton;
    FrameLayout cancelLayout;
    CheckBox cleanDataCheckBox;
    LinearLayout infoLayout;
    Button okButton;
    /**
     * May be null. onClick then only dismisses.
     */
    public ConfirmListener listener;
    TextView titleView;
    FrameLayout yesLayout;


    public interface ConfirmListener {
        void onConfirm(String str);
    }

    /**
     * The title goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated by the framework.
     */
    public static UninstallConfirmDialog newInstance(String title) {
        UninstallConfirmDialog instance = new UninstallConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Kept as a string because ConfirmListener.onConfirm takes a String.
        if (isChecked) {
            this.confirmValue = "true";
        } else {
            this.confirmValue = "false";
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uninstall_confirm_dialog, container, false);
        this.okButton = (Button) view.findViewById(R.id.btn_ok);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.infoView = (TextView) view.findViewById(R.id.tv_info);
        this.yesLayout = (FrameLayout) view.findViewById(R.id.ll_yes);
        this.cleanDataCheckBox = (CheckBox) view.findViewById(R.id.chk_clean_data);
        this.infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        this.cancelLayout = (FrameLayout) view.findViewById(R.id.ll_cancel);
        Bundle args = getArguments();
        // Arguments are null when the fragment is built with the plain constructor, and the
        // layout's own title text is then kept.
        if (args != null) {
            this.titleView.setText(args.getString("title"));
        }
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.yesLayout.setOnClickListener(this);
        this.cancelLayout.setOnClickListener(this);
        // Registered after inflation, so the layout's initial checked state never reaches
        // onCheckedChanged.
        this.cleanDataCheckBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Must run before the dialog is given content, which DialogFragment does later with the
        // view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent color 0, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Done in onStart because the dialog window and its attributes exist by then. dimAmount 0
        // leaves the content behind the dialog undarkened.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.flags |= 2;
        window.setAttributes(params);
    }

    private TextView infoView;

    @Override
    public final void onClick(View v) {
        // The OK button and the ll_yes layout both confirm. The cancel button and ll_cancel both
        // only dismiss. Any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_ok:
            case R.id.ll_yes:
                if (this.listener != null) {
                    this.listener.onConfirm(this.confirmValue);
                }
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state.
                dismissAllowingStateLoss();
                return;
            case R.id.btn_cancel:
            case R.id.ll_cancel:
                dismissAllowingStateLoss();
                return;
            default:
                return;
        }
    }
}

/*
 * Shows a dialog with no title bar, a transparent background and no dimming, holding a title and
 * up to three buttons: stick to top, cancel top and uninstall. The chosen button is forwarded to
 * an OptionsListener. newInstance packs the title and a bit flag into the arguments, and
 * onCreateView reads them back to decide which buttons are shown. onClick calls the matching
 * listener method and then closes the dialog. The caller must set the public listener field before
 * a click arrives, or a click only dismisses the dialog.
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
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public final class AppOptionsDialog extends DialogFragment implements View.OnClickListener {
    public OptionsListener listener;

    /**
     * Bits 2, 4 and 8 of flag hide the stick-to-top, cancel-top and uninstall buttons. For
     * example, flag 6 (2|4) hides both top buttons and leaves only uninstall visible.
     */
    public static AppOptionsDialog newInstance(String title, int flag) {
        AppOptionsDialog appOptionsDialog = new AppOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("flag", flag);
        appOptionsDialog.setArguments(bundle);
        return appOptionsDialog;
    }

    public interface OptionsListener {
        void onStickToTop();

        void onCancelTop();

        void onUninstall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_app_options_dialog, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_app_title);
        Button stickToTop = (Button) view.findViewById(R.id.tv_app_stick_to_top);
        Button cancelTop = (Button) view.findViewById(R.id.tv_app_cancel_top);
        Button uninstall = (Button) view.findViewById(R.id.tv_app_uninstall_app);
        Bundle bundle = getArguments();
        // Without arguments, every button keeps its layout visibility and the title stays as
        // inflated, but the click handlers are still attached below.
        if (bundle != null) {
            String title = bundle.getString("title");
            int flag = bundle.getInt("flag");
            if ((flag & 4) > 0) {
                cancelTop.setVisibility(View.GONE);
            } else {
                cancelTop.setVisibility(View.VISIBLE);
            }
            if ((flag & 2) > 0) {
                stickToTop.setVisibility(View.GONE);
            } else {
                stickToTop.setVisibility(View.VISIBLE);
            }
            if ((flag & 8) > 0) {
                uninstall.setVisibility(View.GONE);
            } else {
                uninstall.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(title);
        }

        stickToTop.setOnClickListener(this);
        cancelTop.setOnClickListener(this);
        uninstall.setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialogWindow = dialog.getWindow();
        // The title feature must be requested before content is set on the dialog, and the dialog
        // fragment sets its content only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A dim amount of 0 keeps FLAG_DIM_BEHIND set while leaving the content behind the dialog
        // undarkened.
        wlp.dimAmount = 0;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_app_stick_to_top:
                if (listener != null) {
                    listener.onStickToTop();
                }
                // The dialog closes even when no listener is set. The state-loss variant avoids an
                // exception when the click lands after the host has saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.tv_app_cancel_top:
                if (listener != null) {
                    listener.onCancelTop();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.tv_app_uninstall_app:
                if (listener != null) {
                    listener.onUninstall();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

}

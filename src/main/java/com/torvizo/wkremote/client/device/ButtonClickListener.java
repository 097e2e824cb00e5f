/*
 * Click handling for the IP dialog's two buttons. Find validates the four octet fields, saves the
 * address under device_last_input_ip, closes the dialog and hands the address to the hosting
 * activity. Cancel only closes the dialog. An empty field or a string that fails IP_PATTERN shows
 * the error text and keeps the dialog open.
 */
package com.torvizo.wkremote.client.device;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;

final class ButtonClickListener implements View.OnClickListener {
    final InputIpDialog dialog;

    ButtonClickListener(InputIpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_find:
                if (null != dialog.ipPart0 && !TextUtils.isEmpty(dialog.ipPart0.getText().toString())
                        && null != dialog.ipPart1 && !TextUtils.isEmpty(dialog.ipPart1.getText().toString())
                        && null != dialog.ipPart2 && !TextUtils.isEmpty(dialog.ipPart2.getText().toString())
                        && null != dialog.ipPart3 && !TextUtils.isEmpty(dialog.ipPart3.getText().toString())) {
                    String ip = dialog.ipPart0.getText() + "." + dialog.ipPart1.getText() + "." + dialog.ipPart2.getText() + "." + dialog.ipPart3.getText();
                    // The pattern rejects a last octet of 0, so parts ending in 0 show the error
                    // while 10 passes.
                    if (InputIpDialog.IP_PATTERN.matcher(ip).matches()) {
                        // The host activity is cast to TextCallback. The address is saved before
                        // dismissing so onStart can restore it next time. With no activity nothing
                        // happens and no error is shown.
                        TextCallback activity = (TextCallback) dialog.getActivity();
                        if (null != activity) {
                            dialog.getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("device_last_input_ip", ip).apply();
                            dialog.dismissAllowingStateLoss();
                            activity.accept(ip);
                            return;
                        }
                    } else {
                        String toast = dialog.getString(R.string.device_input_ip_err_toast);
                        dialog.errorToast.setText(toast);
                    }
                } else {
                    String toast = dialog.getString(R.string.device_input_ip_err_toast);
                    dialog.errorToast.setText(toast);
                }
                break;
            case R.id.btn_device_cancel:
                dialog.dismissAllowingStateLoss();
                break;
            default:
        }
    }
}

/*
 * Dialog for typing a device IP address into four octet fields. Each field clears on tap, rejects
 * input that would exceed 255, and passes focus to the next field once three characters are typed.
 * onStart refills the fields from the address saved by the find button, and onResume puts focus on
 * the last field when it is filled. ButtonClickListener and TouchClearListener work on this
 * instance through its package-private fields, and the dialog closes itself whenever it is paused.
 */
package com.torvizo.wkremote.client.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.regex.Pattern;

public class InputIpDialog extends DialogFragment {
    /**
     * The first three octets accept 0 to 255, including one or two digit forms with a leading zero
     * such as 05; the last octet must be 1 to 255.
     */
    static final Pattern IP_PATTERN = Pattern.compile("^((([0-9]\\d?)|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}(([1-9]\\d?)|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$");
    private static InputIpDialog instance;
    EditText ipPart0;
    EditText ipPart1;
    EditText ipPart2;
    EditText ipPart3;
    TextView errorToast;
    /**
     * Reset to false whenever the dialog is dismissed through dismissAllowingStateLoss.
     */
    boolean shown;
    /**
     * When this is 1 at view creation, the error line starts with the retry message.
     */
    int errorState;
    //TouchListener
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new TouchClearListener(this);
    //ClickListener
    private View.OnClickListener clickListener = new ButtonClickListener(this);


    public InputIpDialog() {
    }

    public static InputIpDialog getInstance() {
        if (null == instance) {
            synchronized (InputIpDialog.class) {
                if (null == instance) {
                    instance = new InputIpDialog();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title bar is dropped and the window made transparent so only the inflated layout is
        // visible; the feature is requested before any content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_input_ip, container, false);
        ipPart0 = (EditText) v.findViewById(R.id.et_ip0);
        ipPart1 = (EditText) v.findViewById(R.id.et_ip1);
        ipPart2 = (EditText) v.findViewById(R.id.et_ip2);
        ipPart3 = (EditText) v.findViewById(R.id.et_ip3);
        errorToast = (TextView) v.findViewById(R.id.device_input_ip_toast);
        Button btnFind = (Button) v.findViewById(R.id.btn_device_find);
        Button btnCancel = (Button) v.findViewById(R.id.btn_device_cancel);
        ipPart0.setOnTouchListener(touchListener);
        ipPart1.setOnTouchListener(touchListener);
        ipPart2.setOnTouchListener(touchListener);
        ipPart3.setOnTouchListener(touchListener);
        // One stateless filter array is shared by all four fields.
        InputFilter[] ipRangeFilter = new InputFilter[]{new IpRangeFilter()};
        ipPart0.setFilters(ipRangeFilter);
        ipPart1.setFilters(ipRangeFilter);
        ipPart2.setFilters(ipRangeFilter);
        ipPart3.setFilters(ipRangeFilter);
        // Only the first three fields advance; the last has no watcher.
        ipPart0.addTextChangedListener(new AutoAdvanceWatcher(ipPart1));
        ipPart1.addTextChangedListener(new AutoAdvanceWatcher(ipPart2));
        ipPart2.addTextChangedListener(new AutoAdvanceWatcher(ipPart3));
        btnFind.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        if (errorState == 1) {
            String ip = getString(R.string.device_input_ip_again_toast);
            errorToast.setText(ip);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences deviceLastInputIp = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        if (deviceLastInputIp.contains("device_last_input_ip")) {
            String string = deviceLastInputIp.getString("device_last_input_ip", "");
            if (!TextUtils.isEmpty(string)) {
                // Split on a literal dot; a saved value without exactly four parts is ignored. The
                // fields are filled in order because each setText of a three-digit part moves
                // focus and clears the next field, which its own value then overwrites.
                String[] split = string.split("[.]");
                if (split.length == 4) {
                    ipPart0.setText(split[0]);
                    ipPart1.setText(split[1]);
                    ipPart2.setText(split[2]);
                    ipPart3.setText(split[3]);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(ipPart3.getText().toString())) {
            ipPart3.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog never survives a pause, for example when the app goes to the background.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        shown = false;
        super.dismissAllowingStateLoss();
    }

    //IpFilter
    private final class IpRangeFilter implements InputFilter {
        private IpRangeFilter() {
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (dest.toString() != null) {
                try {
                    if (Integer.parseInt(dest.toString() + source) > 255) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
            return null;
        }
    }

    //AutoAdvanceTextWatcher
    private final class AutoAdvanceWatcher implements TextWatcher {
        private EditText next;

        public AutoAdvanceWatcher(EditText watching) {
            next = watching;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on any change that leaves three or more characters, including setText, and
            // empties the next field before typing continues there.
            if (s.length() >= 3 && next != null) {
                next.requestFocus();
                next.setText("");
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    }

}

/*
 * Starts an upload to the current remote device over HTTP. The install button opens a dialog that
 * shows the device's base URL on port 6095 and asks for a number. The number is then sent, with
 * the device address, through HttpClientHolder. The activity owns one AsyncHttpClient that it
 * shares with each dialog, and UploadResponseHandler reads the reply to either move on to
 * MiHelpActivity or report the error. The paused flag, set in onPause and cleared in onResume,
 * stops a backgrounded activity from opening the dialog or switching screens.
 */
package com.torvizo.wkremote.client.Adb;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Adb.miautoinstall.HttpClientHolder;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.IOException;
import java.util.concurrent.Executors;

public class MiInstallerActivity extends BaseActivity2 implements View.OnClickListener {

    Button installButton;

    int errorCount;

    int retryCount = 0;

    AsyncHttpClient httpClient;

    /**
     * Also read by UploadResponseHandler; true from onPause until the next onResume.
     */
    boolean paused;

    private boolean resumed;

    /**
     * Its fields are set directly by the activity before show and are not kept in fragment
     * arguments, so a dialog the framework recreates has them null; the checks in onClick cover
     * that case.
     */
    public static final class InstallDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener {

        EditText inputEdit;

        View progressView;

        String urlHead;

        AsyncHttpClient httpClient;

        MiInstallerActivity installActivity;

        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Window window = dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent window background, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            return dialog;
        }

        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_edit, container, false);
            TextView inputTV = (TextView) view.findViewById(R.id.url_head);
            inputTV.setText(urlHead);
            inputEdit = (EditText) view.findViewById(R.id.edittext);
            inputEdit.addTextChangedListener(this);
            progressView = view.findViewById(R.id.progressbar);
            view.findViewById(R.id.ll_cancel).setOnClickListener(this);
            view.findViewById(R.id.ll_yes).setOnClickListener(this);
            // Not cancelable, so the dialog closes only through the cancel button or the upload
            // reply.
            this.setCancelable(false);
            return view;
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public final void afterTextChanged(Editable s) {

        }

        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_cancel:
                    dismissAllowingStateLoss();
                    break;
                case R.id.ll_yes:
                    // Swaps the input for the progress bar; UploadResponseHandler swaps them back
                    // when the request fails.
                    inputEdit.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    String number = inputEdit.getText().toString();
                    RemoteClient.getInstance();
                    DeviceInfo device = RemoteClient.getDevice();
                    // If any of these is missing, no upload starts and the progress bar stays up
                    // until the user presses cancel.
                    if (device != null && device.address != null && httpClient != null && urlHead != null && getActivity() != null) {
                        try {
                            // The upload targets the device host directly, and urlHead is only
                            // displayed; the reply goes to UploadResponseHandler, which dismisses
                            // or updates this dialog.
                            HttpClientHolder.upload(getActivity(), httpClient, device.address.getHostAddress(), number,
                                    new UploadResponseHandler(this));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_installer);
        installButton = (Button) findViewById(R.id.install_btn);
        installButton.setOnClickListener(this);
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(0);
        // Requests run on a fixed pool of 20 threads rather than the client's default executor.
        httpClient.setThreadPool(Executors.newFixedThreadPool(20));
        setTitle(R.string.mi_installer_title);
    }

    @Override
    public void onClick(View v) {
        // While paused the click opens nothing, but the call at the end of this method still runs.
        if (!paused) {
            RemoteClient.getInstance();
            DeviceInfo device = RemoteClient.getDevice();
            if (device != null && device.address != null) {
                String urlHead = "http://" + device.address.getHostAddress() + ":6095/";
                InstallDialogFragment installDialogFragment = new InstallDialogFragment();
                installDialogFragment.httpClient = httpClient;
                installDialogFragment.urlHead = urlHead;
                installDialogFragment.installActivity = this;
                installDialogFragment.show(getSupportFragmentManager(), "edit_dlg");
                // Each time a dialog opens, the button and the counters are reset.
                installButton.setText(R.string.mi_button_install);
                installButton.setEnabled(true);
                retryCount = 0;
                errorCount = 0;
            }
        }
        com.umeng.a.f.a(this, "PUSH_TORVIZO_APK_XIAOMI");
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        if (httpClient != null) {
            // Cancels every request on the shared client, interrupting ones already running, when
            // the screen leaves the foreground.
            httpClient.cancelAllRequests(true);
        }
        FloatDpadController.getInstance(this).removeIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        resumed = true;
        FloatDpadController.getInstance(this).showIcon();
    }

}

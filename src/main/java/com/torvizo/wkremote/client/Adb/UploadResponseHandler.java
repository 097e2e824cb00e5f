/*
 * Handles the JSON reply to the dialog's upload. A successful response closes the dialog and,
 * unless the activity is paused, replaces the installer screen with MiHelpActivity; any other
 * response shows a toast chosen by fail_id. A failed request instead restores the input field with
 * a red hint, so the user can type the number again.
 */
package com.torvizo.wkremote.client.Adb;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadResponseHandler extends JsonHttpResponseHandler {

    final MiInstallerActivity.InstallDialogFragment dialog;

    UploadResponseHandler(MiInstallerActivity.InstallDialogFragment installDialogFragment) {
        super();
        dialog = installDialogFragment;
    }

    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        dialog.dismissAllowingStateLoss();
        try {
            // fail_id is read before upload_success, so a reply without it throws JSONException
            // and only the dialog dismissal takes effect.
            int fail_id = response.getInt("fail_id");
            // A fail_id of 2 is handled the same way as a successful upload.
            if (response.getBoolean("upload_success") || fail_id == 2) {
                if (dialog.installActivity != null) {
                    MiInstallerActivity installerActivity = dialog.installActivity;
                    // A paused activity stays where it is, and no new screen is started.
                    if (!installerActivity.paused) {
                        installerActivity.startActivity(new Intent(installerActivity, MiHelpActivity.class));
                        installerActivity.finish();
                    }
                }
            } else {
                if (dialog.getActivity() != null) {
                    // The toast text comes from the same-named handler in the miautoinstall
                    // package, keyed by fail_id.
                    Toast.makeText(dialog.getActivity(), com.torvizo.wkremote.client.Adb.miautoinstall.UploadResponseHandler
                            .message(dialog.getActivity(), fail_id), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses the progress state set in the dialog's onClick and leaves the dialog open for
     * another try.
     */
    private void showHintError() {
        dialog.inputEdit.setVisibility(View.VISIBLE);
        dialog.progressView.setVisibility(View.INVISIBLE);
        dialog.inputEdit.setHintTextColor(Color.RED);
        dialog.inputEdit.setHint("输入数字有误，请重新输入");
    }

    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        showHintError();
    }

    public final void onFailure(int statusCode, Header[] headers, Throwable arg0, JSONArray errorResponse) {
        showHintError();
    }

    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        showHintError();
    }
}

/*
 * Interprets the box's JSON reply to the APK upload: a success result ends the activity with
 * RESUTL_CODE_UPLOAD, while a failure shows a toast naming the reason and finishes if active. HTTP
 * failures and unreadable JSON end the same way without a toast.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadResponseHandler extends JsonHttpResponseHandler {

    final MiAutoInstallActivity activity;

    UploadResponseHandler(final MiAutoInstallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        super.onSuccess(statusCode, headers, json);
        try {
            // Both keys are required: a reply missing either throws JSONException and lands in the
            // catch, even if the upload worked.
            int fail_id = json.getInt("fail_id");
            boolean upload_success = json.getBoolean("upload_success");
            // fail_id 2 is treated as a successful upload
            if (upload_success || fail_id == 2) {
                // Finishes unconditionally, even while paused, so the caller receives
                // RESUTL_CODE_UPLOAD.
                activity.setResult(MiAutoInstallActivity.RESUTL_CODE_UPLOAD);
                activity.finish();
            } else {
                // For example {"upload_success":false,"fail_id":1} shows the disk-space message.
                Toast.makeText(activity, message(activity, fail_id), Toast.LENGTH_SHORT).show();
                activity.finishIfActive();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.finishIfActive();
        }
    }

    /**
     * What the box's fail_id means, for the user.
     */
    public static String message(Context context, int fail_id) {
        // Only 0, 1 and 3 have their own text; 2 and any other value fall back to the generic
        // upload failure.
        switch (fail_id) {
        case 0:
            return context.getString(R.string.err_wrong_apk);
        case 1:
            return context.getString(R.string.err_disk_space_not_enough);
        case 3:
            return context.getString(R.string.err_security_risk);
        default:
            return context.getString(R.string.err_failed_upload_file);
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
            final String responseString, final Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        activity.finishIfActive();
    }
}

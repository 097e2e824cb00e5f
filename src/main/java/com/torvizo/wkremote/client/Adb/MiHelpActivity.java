/*
 * Shows the help screen that UploadResponseHandler opens after an accepted upload, and hands its
 * OK button's clicks to HelpOkClickListener with this activity. The floating D-pad icon is shown
 * on resume and removed on pause.
 */
package com.torvizo.wkremote.client.Adb;

import android.os.Bundle;
import android.widget.Button;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.activity.BaseActivity2;

public class MiHelpActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_help);
        setTitle(R.string.mi_helper_title2);
        ((Button) findViewById(R.id.ok_btn)).setOnClickListener(new HelpOkClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatDpadController.getInstance(this).showIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatDpadController.getInstance(this).removeIcon();
    }
}

/*
 * Shows the about layout and, once at creation, fills its version line with the app name, a space,
 * then the version name from FileUtil.
 */
package com.torvizo.wkremote.client;

import android.os.Bundle;
import android.widget.TextView;

import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.activity.BaseActivity2;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.app_name) + " " + FileUtil.getVersionName(this));
    }
}

/*
 * show is the entry point. It returns at once if the preference file already holds the given key;
 * otherwise it records that key and firsttimeinmain in one apply and starts this activity with the
 * drawable id as an extra. The activity shows that picture stretched to fill the screen and
 * finishes on any tap.
 */
package com.torvizo.wkremote.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One-time tutorial overlay: a full-screen picture that a tap closes. Each picture shows once per
 * preference key; the first one shown also marks "firsttimeinmain", after which the main screen
 * moves on to the voice tutorial.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {

    public static void show(int drawable, Activity activity, String prefKey) {
        SharedPreferences prefs = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Whether the key exists decides this, not its value, so a key stored even as false still
        // blocks the tutorial.
        if (prefs.contains(prefKey)) {
            return;
        }
        // Both flags are in memory before the activity starts, so a second call that arrives
        // meanwhile already returns early.
        prefs.edit().putBoolean(prefKey, true).putBoolean("firsttimeinmain", true).apply();
        activity.startActivity(new Intent(activity, TutorialActivity.class).putExtra("drawable", drawable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(getIntent().getIntExtra("drawable", 0));
        image.setOnClickListener(this);
        setContentView(image);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

/*
 * Starts the app through AppRun and waits until the config loaded at start has stored its video
 * channel list in the "preference" shared preferences. It then checks the default channel and
 * walks from the drawer to settings to the video-channel setting. There it checks that the choice
 * list shows the three sources in order.
 */
package com.torvizo.wkremote.client.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote config the app loads at its start (/setting/init) and the choices it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    @Test
    public void configLoadedAtStartGivesTheVideoSourcesToChooseFrom() throws Exception {
        MainActivity2 main = AppRun.start();
        final SharedPreferences prefs = main.getSharedPreferences("preference", 0);
        // Polls for up to 5 s. The empty default means the config reply has not been stored yet.
        AppRun.until("the config", 5000, () -> !prefs.getString("video_channels", "").isEmpty());
        assertEquals("dsm", prefs.getString("video_channel", ""));

        main.findViewById(R.id.menu_open_drawer).performClick();
        // Runs frames so the drawer is laid out before its settings entry is clicked.
        AppRun.frames(main);
        main.findViewById(R.id.settings).performClick();
        // follow returns the activity that the click started, so each screen is reached from the
        // one before it.
        Activity settings = AppRun.follow(main);
        settings.findViewById(R.id.setting_video_channel).performClick();
        Activity choice = AppRun.follow(settings);
        ListView rows = (ListView) choice.findViewById(R.id.lv_preference);
        // The row texts are joined by List.toString, so both the order and the names must match.
        assertEquals("[TV Cat, Tuzi, VST]", AppRun.texts(rows, R.id.setting_listview_name).toString());
    }
}

/*
 * Drives AutoInstallApksActivity against AppRun's TV and cloud servers. It starts the main
 * activity, picks a box, then starts the screen by intent and follows it. It waits for the list
 * and status texts to fill from the servers, unticks one row and starts the install. Through the
 * TV server's request log and package list, it checks that only the still-ticked apps are sent and
 * installed.
 */
package com.torvizo.wkremote.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The recommended apps screen with the TV's status, started once the stand-in box is picked (the
 * app declares it and nothing in it opens it): the cloud's recommendations the box lacks, the
 * box's memory and cache, and the install of the ones ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoInstallApksTest {
    /**
     * Set in the test before text() is called, because text reads views from this activity.
     */
    private AutoInstallApksActivity screen;

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /**
     * Builds each row through the adapter, so rows not yet laid out are read too. With no adapter
     * the list is empty, which lets until poll before data arrives.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.auto_app_name)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new view on each call rather than
        // return the row shown on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendationsTheBoxLacksAreListedWithItsStatusAndTheTickedOnesInstall() throws Exception {
        MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        main.startActivity(new Intent(main, AutoInstallApksActivity.class));
        screen = (AutoInstallApksActivity) AppRun.follow(main);
        final ListView list = (ListView) screen.findViewById(R.id.lv_auto_installed_apks_list);
        // Player, the first recommendation, is on the box already.
        AppRun.until("the recommendations", 60000, () -> names(list).size() == 3);
        // Order matters here: the names must match the cloud's recommendation order with Player
        // left out.
        assertEquals(Arrays.asList("Weather Wall", "File Commander", "Speed Cleaner"), names(list));
        // Each expected text comes from the same format resource, so only the box's figures, 620,
        // 404 and 700.0M, are under test and not the wording.
        assertEquals(screen.getString(R.string.txt_device_info_set_fastclean_totalvalue, "620"), text(R.id.tv_memory_size_avai));
        assertEquals(screen.getString(R.string.txt_device_info_set_fastclean_avaivaue, "404"), text(R.id.tv_memory_size_used));
        assertEquals(screen.getString(R.string.txt_device_info_set_cleancache_totalvalue, "700.0M"), text(R.id.tv_cache_size_avai));

        // The screen's speed test reads for 5 s on AsyncTask's serial executor, which the install
        // then waits behind: once it shows its speed, the install goes at once.
        AppRun.until("the speed test", 15000, () -> text(R.id.tv_net_speed).endsWith("KB/S"));
        // Rows start ticked. Clicking position 1, File Commander, unticks it and leaves Weather
        // Wall and Speed Cleaner to install.
        row(list, 1).findViewById(R.id.auto_app_checkbox).performClick();
        screen.findViewById(R.id.tv_start_install_apks).performClick();
        // This is the shared prefix of each install request the TV server logs. Its values are
        // form-encoded, so a space in an app name shows as "+".
        String install = "http install action=install&url=http%3A%2F%2Fapi.tvremote.example%2Fappstore%2Fapk%2F";
        // await returns null if no matching request arrives within 5000 ms.
        assertNotNull(AppRun.tv.await(install + "com.standin.weather.apk&pkg=com.standin.weather&appname=Weather+Wall&appsize=0", 5000));
        assertNotNull(AppRun.tv.await(install + "com.standin.cleaner.apk&pkg=com.standin.cleaner&appname=Speed+Cleaner&appsize=0", 5000));
        // This check runs after both awaits, so any request for the unticked app sent up to then
        // would appear in the log.
        assertFalse(AppRun.tv.received().toString().contains("pkg=com.standin.files"));
        // The toast must carry 2, the number of apps sent for install.
        AppRun.until("the count", 10000,
                () -> screen.getString(R.string.txt_device_info_push_toast, 2).equals(ShadowToast.getTextOfLatestToast()));
        AppRun.until("both installed", 10000, () -> AppRun.tv.packages().containsAll(Arrays.asList("com.standin.weather", "com.standin.cleaner")));
    }
}

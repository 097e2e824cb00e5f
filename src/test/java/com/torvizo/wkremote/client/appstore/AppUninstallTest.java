/*
 * Starts the app with a TvBox whose helper version each test sets, picks it, and opens the
 * drawer's uninstall tool. It then checks which dialog each uninstall brings up. With version 160
 * a user app gets "uninstall_dialog" and a preloaded one gets "app_uninstall_safety". With version
 * 100 the preloaded app gets "promptdialog", and Yes brings the helper to 170. The screen field
 * holds the opened activity, and the helpers run frames before reading rows.
 */
package com.torvizo.wkremote.client.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvBox;

/**
 * The uninstall screen, opened from the drawer with the TV box stand-in picked: apps the user
 * installed go through the plain uninstall, apps that came with the box through the preloaded-app
 * rule, which an old TV helper cannot follow (the upgrade prompt).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUninstallTest {
    /**
     * Set by uninstallScreen, which every test calls before the helpers use this field.
     */
    private AppUninstallActivity screen;

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /**
     * From the app's start: picks the box, whose helper has this version, and opens the drawer's
     * "Uninstall apps".
     */
    private ListView uninstallScreen(int helperVersion) throws Exception {
        TvBox box = new TvBox();
        // The version is set before AppRun.start, so the box reports it from its first reply.
        box.version = helperVersion;
        MainActivity2 main = AppRun.start(box);
        AppRun.pickBox(main);
        main.findViewById(R.id.menu_open_drawer).performClick();
        AppRun.frames(main);
        AppRun.tool(main, R.string.ic_app_uninstall);
        screen = (AppUninstallActivity) AppRun.follow(main);
        final ListView list = (ListView) screen.findViewById(R.id.app_uninstall_list);
        // Waits until the box's three apps are listed.
        AppRun.until("the TV's apps", 5000, () -> names(list).size() == 3);
        return list;
    }

    private List<String> names(ListView list) {
        // Runs frames first so the children reflect the adapter's latest data before their texts
        // are read.
        AppRun.frames(screen);
        return AppRun.texts(list, R.id.app_uninstall_item_name);
    }

    private void uninstall(ListView list, String name) {
        // The row is found by the name's index in names(), which reads the on-screen rows in
        // order.
        list.getChildAt(names(list).indexOf(name)).findViewById(R.id.app_uninstall_item_button).performClick();
        AppRun.frames(screen);
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment with that tag is showing.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void userAppGoesThePlainWayAndAPreloadedOneThroughItsWarning() throws Exception {
        // With helper version 160, the preloaded rule is followed.
        final ListView list = uninstallScreen(160);
        assertEquals(Arrays.asList("Launcher", "Settings", "Player"), names(list));

        uninstall(list, "Player");
        assertEquals("Uninstall \"Player\"",
                ((TextView) dialog("uninstall_dialog").getDialog().findViewById(R.id.tv_title)).getText().toString());
        dialog("uninstall_dialog").getDialog().findViewById(R.id.btn_ok).performClick();
        assertNotNull(AppRun.tv.await("removed com.standin.player", 5000));
        AppRun.until("the list without it", 5000, () -> names(list).equals(Arrays.asList("Launcher", "Settings")));

        uninstall(list, "Settings");
        // A preloaded app skips the plain confirm dialog entirely.
        assertNull(dialog("uninstall_dialog"));
        DialogFragment warning = dialog("app_uninstall_safety");
        assertEquals(screen.getString(R.string.uninstall_preloaded_dialog_title),
                ((TextView) warning.getDialog().findViewById(R.id.tv_title)).getText().toString());
        warning.getDialog().findViewById(R.id.btn_ok).performClick();
        // For a preloaded app the box logs the app's system path.
        assertNotNull(AppRun.tv.await("removed com.standin.settings from /system/app/Settings.apk", 5000));
        AppRun.until("the list without it", 5000, () -> names(list).equals(Arrays.asList("Launcher")));
        // The box's reply and its 2100 race: the list may follow before the reply's toast shows.
        AppRun.until("the preloaded app's toast", 5000,
                () -> screen.getString(R.string.uninstall_preloaded_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oldHelperBringsTheUpgradePromptInsteadOfThePreloadedRule() throws Exception {
        // Version 100 is too old for the preloaded rule, which brings the prompt.
        ListView list = uninstallScreen(100);
        // The space notice's version check (1 s after the box was picked) is answered first: the
        // checker drops a check asked for while another is in flight.
        AppRun.until("the space notice's version check", 5000, () -> !VersionChecker.getInstance().requesting);
        uninstall(list, "Settings");
        AppRun.until("the prompt", 5000, () -> dialog("promptdialog") != null);
        // The warning never shows for the old helper.
        assertNull(dialog("app_uninstall_safety"));
        DialogFragment prompt = dialog("promptdialog");
        assertEquals(screen.getString(R.string.livetv_server_outdated),
                ((TextView) prompt.getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.appstore_server_outdated_msg),
                ((TextView) prompt.getDialog().findViewById(R.id.tv_info)).getText().toString());

        // Yes has the box fetch the current helper.
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(screen.getString(R.string.appstore_upgrade_msg), ShadowToast.getTextOfLatestToast());
        // Polls up to 10 s until the box reports helper version 170.
        AppRun.until("the helper updated", 10000, () -> AppRun.tv.version == 170);
        // A timeout of 0 means the line must already be in the box's log.
        assertNotNull(AppRun.tv.await("http install action=install&url=http%3A%2F%2Fremote-update.example%2Fappstore%2Fupdate.php%3Fp%3Dupdate", 0));
        // Settings is still on the box, so no uninstall reached it.
        assertTrue(AppRun.tv.packages().contains("com.standin.settings"));
    }
}

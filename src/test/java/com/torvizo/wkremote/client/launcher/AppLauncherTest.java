/*
 * Drives the TV apps tab with the box picked. It covers the white-list order and icons, launching
 * by tap, pinning and unpinning through the long-press "first_dialog", and "show all" revealing
 * the other apps. It also covers uninstalling a user app and the box refusing a preinstalled one,
 * plus the help page when no box is picked. The helpers locate cells by label index, so grid
 * children and labels() must stay in the same order.
 */
package com.torvizo.wkremote.client.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The TV apps tab from the app's start, with the TV box stand-in picked: the box's apps with
 * their icons in the cloud's white-list order, launching, pinning, showing all, uninstalling.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
    /**
     * Each test sets this before calling the helpers.
     */
    private MainActivity2 main;

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Picks the box and opens the TV apps tab; waits until it shows apps. */
    private GridView tvAppsTab() throws Exception {
        AppRun.pickBox(main);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // The tab at index 3 was clicked above; its grid holds the apps.
        final GridView grid = (GridView) main.findViewById(R.id.app_grid);
        // Waits for at least two children before reading labels.
        AppRun.until("the TV's apps", 10000, () -> grid.isShown() && grid.getChildCount() > 1);
        AppRun.frames(main);
        return grid;
    }

    /** The labels the grid shows, in order (the footer aside). */
    private static List<String> labels(GridView grid) {
        return AppRun.texts(grid, R.id.label);
    }

    private static View cell(GridView grid, String label) {
        // The cell is the grid child at the label's index.
        return grid.getChildAt(labels(grid).indexOf(label));
    }

    /** Long-presses the app and taps one of the options the dialog offers. */
    private void option(GridView grid, String label, int button) {
        int position = labels(grid).indexOf(label);
        // Calls the listener directly and passes the position as the id as well.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        AppRun.frames(main);
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("first_dialog");
        options.getDialog().findViewById(button).performClick();
        AppRun.frames(main);
    }

    @Test
    public void tabListsTheBoxAppsWithIconsInWhiteListOrderLaunchesPinsAndShowsAll() throws Exception {
        main = AppRun.start();
        for (String app : new String[] {"news", "weather", "radio", "music", "photos", "sports", "movies", "series", "quiz"}) {
            // Each label is the name capitalized, so "news" becomes "News".
            AppRun.tv.add("com.standin." + app, Character.toUpperCase(app.charAt(0)) + app.substring(1));
        }
        final GridView grid = tvAppsTab();

        // Nine apps are on the white list: those come first, in its order; the rest wait behind
        // "show all".
        List<String> white = Arrays.asList("Player", "News", "Weather", "Radio", "Music", "Photos", "Sports",
                "Movies", "Series");
        // Player plus the eight added apps are the nine white-listed ones, shown in the list's
        // order.
        assertEquals(white, labels(grid));
        AppRun.until("the icons", 10000, () -> ((ImageView) cell(grid, "Series").findViewById(R.id.icon)).getDrawable() != null);
        assertNotNull(AppRun.tv.await("http get_icon action=get_icon&pkg=com.standin.series", 0));

        // Position 2 is Weather: Player is 0, News 1, Weather 2.
        grid.performItemClick(cell(grid, "Weather"), 2, 2);
        assertNotNull(AppRun.tv.await("opened com.standin.weather", 5000));

        option(grid, "Series", R.id.tv_app_stick_to_top);
        assertEquals("Series", labels(grid).get(0));
        // A pinned app shows its up marker.
        assertEquals(View.VISIBLE, cell(grid, "Series").findViewById(R.id.up).getVisibility());
        option(grid, "Series", R.id.tv_app_cancel_top);
        // Unpinning puts the white-list order back.
        assertEquals(white, labels(grid));

        main.findViewById(R.id.footview_btn).performClick();
        AppRun.frames(main);
        // 12 = the 9 white-listed apps plus Launcher, Settings and Quiz behind show all.
        assertEquals(12, labels(grid).size());
        assertEquals(Arrays.asList("Launcher", "Settings", "Quiz"), labels(grid).subList(9, 12));
        // The footer button hides once everything shows.
        assertTrue(!main.findViewById(R.id.footview_btn).isShown());
    }

    @Test
    public void uninstallByLongPressRemovesTheAppFromTheBoxAndTheTabButNotAPreinstalledOne() throws Exception {
        main = AppRun.start();
        final GridView grid = tvAppsTab();
        // Only the box's three default apps are listed.
        assertEquals(Arrays.asList("Player", "Launcher", "Settings"), labels(grid));

        option(grid, "Player", R.id.tv_app_uninstall_app);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("uninstall_dialog");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        // The uninstall is sent with isclean=true.
        assertNotNull(AppRun.tv.await("removed com.standin.player isclean=true", 5000));
        AppRun.until("the tab without it", 5000, () -> labels(grid).equals(Arrays.asList("Launcher", "Settings")));
        // The box's reply and its 2100 race: the tab may follow before the reply's toast shows.
        AppRun.until("the uninstall's toast", 5000,
                () -> main.getString(R.string.toast_uninstall_success).equals(ShadowToast.getTextOfLatestToast()));

        // The box keeps what came with it: it answers "failure", and the tab stays as it is.
        option(grid, "Settings", R.id.tv_app_uninstall_app);
        confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("uninstall_dialog");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        assertNotNull(AppRun.tv.await("http uninstall action=uninstall&pkg=com.standin.settings", 5000));
        AppRun.frames(main);
        // After frames the tab still lists Settings, because the box refused to remove it.
        assertEquals(Arrays.asList("Launcher", "Settings"), labels(grid));
        assertTrue(AppRun.tv.packages().contains("com.standin.settings"));
    }

    @Test
    public void helpOpensTheHelpPageWhileTheTabHasNoApps() throws Exception {
        main = AppRun.start();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        AppRun.frames(main);
        // The empty view's help link shows because no box was picked.
        main.findViewById(R.id.empty_view_clickable2).performClick();
        Activity help = AppRun.follow(main);
        assertTrue(help instanceof TucaoWebView);
        // The website extra carries the help page with client and version parameters.
        assertTrue(help.getIntent().getStringExtra("website").startsWith("http://static1.remotehub.example/foreign/help.html?wkfrom=client&v="));
    }
}

/*
 * Boots MainActivity2 under Robolectric and dismisses the legal-check dialog it shows. It then
 * clicks each of the five tabs and checks that the matching page fragment is resumed, marked
 * user-visible and on screen. Finally it opens the drawer and checks its seven entries and the
 * nested DrawerButtonsFragment. AppRun.frames runs after every click so that queued UI work, such
 * as fragment transactions and dialog display, finishes before the next check.
 */
package com.torvizo.wkremote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.appstore.AppStoreTabFragment;
import com.torvizo.wkremote.client.hdlive.HDLiveFragment;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment;
import com.torvizo.wkremote.client.video.VideoMainFragment;
import com.torvizo.wkremote.client.widget.DrawerButtonsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsFiveTabsAndTheDrawerWithItsEntries() {
        // setup() takes the activity through create to resume, so the fragments it adds are in
        // place before frames runs and the dialog is looked up.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().visible().get();
        AppRun.frames(main);
        // The genuine-copy check stays in force: an unofficial copy gets the warning, and the
        // user goes on past it.
        DialogFragment legal = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("checklegaldialog");
        // The dialog is found by its tag, so null here means the check never added it.
        assertNotNull(legal);
        // btn_cancel is looked up in the dialog's own view tree, because the dialog lives in its
        // own window and not in the activity's.
        legal.getDialog().findViewById(R.id.btn_cancel).performClick();
        AppRun.frames(main);

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getChildCount());
        // The index pairs tab i with pages[i], so this array must follow the tab order of the
        // layout.
        Class<?>[] pages = {RemoteControlFragment.class, VideoMainFragment.class, HDLiveFragment.class,
                AppLauncherFragment.class, AppStoreTabFragment.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            AppRun.frames(main);
            // The class's simple name is the failure message, so a failure names the page that did
            // not appear.
            assertTrue(pages[i].getSimpleName(), shown(main, pages[i]));
        }

        main.findViewById(R.id.menu_open_drawer).performClick();
        AppRun.frames(main);
        // The drawer must have opened from the right edge, not the left.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        for (int id : new int[] {R.id.message_center_menu, R.id.settings, R.id.tv_settings,
                R.id.drawer_rq_code, R.id.feedback, R.id.share, R.id.about}) {
            // getResourceEntryName turns each id into its name, such as "settings", for the
            // message. isShown is true only when every ancestor is visible, so a closed drawer
            // fails here.
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).isShown());
        }
        assertTrue(shown(main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer), DrawerButtonsFragment.class));
    }

    /**
     * Searches only the activity's top-level fragments. A page counts as shown only when it is
     * resumed, its user-visible hint is set, and its view and all of that view's ancestors are
     * visible.
     */
    private static boolean shown(MainActivity2 main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.getUserVisibleHint() && f.getView().isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the drawer fragment's child manager, because DrawerButtonsFragment sits inside it
     * and not in the activity's manager. A fragment with no view yet counts as not shown.
     */
    private static boolean shown(Fragment drawer, Class<?> type) {
        for (Fragment f : drawer.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) {
                return true;
            }
        }
        return false;
    }
}

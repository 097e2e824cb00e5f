/*
 * Drives the app store tab of a started app against the store data AppRun's cloud serves. It
 * covers hot-list paging, a banner opening its category, search by keyword and by typed word,
 * details, install and open on the picked box, and updates in My apps. Each test starts a fresh
 * app in setUp and stops AppRun's servers in tearDown. The helpers find rows by their name text
 * view and wait with AppRun.until on shown() conditions. They check request parameters by
 * searching the text of what the cloud received.
 */
package com.torvizo.wkremote.client.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app store tab from the app's start, against the cloud stand-in's store data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStoreTest {
    /**
     * The Open button a row shows once the box has that app; install and update checks wait for
     * it.
     */
    private static final int OPEN = R.id.appmng_selected_item_open;
    /**
     * Set fresh for each test by setUp; every helper reads it.
     */
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Opens the store tab and waits for the hot list's first page. */
    private ListView storeTab() throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        // The store is picked as the last tab by position, so adding a tab after it would change
        // which tab opens.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppRun.frames(main);
        final ListView list = (ListView) main.findViewById(R.id.apphot_list);
        AppRun.until("the hot list", 5000, shown(list, 1));
        // Runs frames after the data arrived so the list lays out its children, which row() reads.
        AppRun.frames(main);
        return list;
    }

    private static Callable<Boolean> shown(final ListView list, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts data rows only, since header views such as the banner are in the adapter
                // count. For example, a banner plus 30 apps gives 31 - 1 = 30.
                return list.isShown() && list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() >= rows;
            }
        };
    }

    /** The app names of the list's rows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Starting after the headers makes index 0 the first app. Rows are built from the adapter,
        // so rows off screen are counted too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.appmng_selected_item_name)).getText().toString());
        }
        return names;
    }

    /** The row on screen that shows the app. */
    private static View row(ListView list, String name) {
        // Unlike names(), this looks only at children laid out on screen, so a row scrolled out of
        // view fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.appmng_selected_item_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not on screen");
    }

    /** Opens the store's search from the store tab. */
    private Activity search() throws Exception {
        storeTab();
        main.findViewById(R.id.appstore_search_entry).performClick();
        return AppRun.follow(main);
    }

    private static boolean searched() {
        // Any received request whose text contains this path counts as a search.
        return AppRun.cloud.received().toString().contains("/appstore/search1");
    }

    @Test
    public void hotListPagesAndItsBannerOpensTheCategory() throws Exception {
        ListView list = storeTab();
        // The first page holds 30 rows; row 0 is the first app because the header is skipped.
        assertEquals(30, names(list).size());
        assertEquals("Chess Master", names(list).get(1));

        // Scrolled to its bottom, the list asks for the next page, then learns there is no more.
        list.setSelection(list.getAdapter().getCount() - 1);
        // 32 rows means the first page's 30 plus 2 from the second page request.
        AppRun.until("the second page", 5000, shown(list, 32));
        assertEquals("Bedtime Stories", names(list).get(31));
        // Selecting the last row again asks for more. With 30 rows per page the next offset is 60,
        // which is the start=60 the wait looks for.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.until("the end of the list", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.cloud.received().toString().contains("start=60");
            }
        });
        // Still 32 after the start=60 request, so that reply added no rows.
        assertEquals(32, names(list).size());

        // The banner opens its category: the store's games.
        list.getAdapter().getView(0, null, list).performClick();
        Activity category = AppRun.follow(main);
        assertEquals("Games for the big screen", category.getTitle().toString());
        ListView games = (ListView) category.findViewById(R.id.apphot_list);
        // The wait is for eight data rows.
        AppRun.until("the category", 5000, shown(games, 8));
        assertEquals("[Chess Master, Turbo Racer, Sudoku Big, Tetra Blocks, Mini Golf, Family Quiz, Strike Bowling, "
                + "Dance Party]", names(games).toString());
        // The category request carries type=2 together with the client parameters.
        assertTrue(AppRun.cloud.received().toString().contains("/appstore/apptype1?c=googleplayen&v=1&dev=android&type=2"));
        // At its bottom the category asks for its next page, and has none.
        games.setSelection(games.getAdapter().getCount() - 1);
        // start=30 is the category's second page offset. The size stays 8 afterward.
        AppRun.until("the category's end", 5000, () -> AppRun.cloud.received().toString().contains("type=2&start=30"));
        assertEquals(8, names(games).size());
    }
    @Test
    public void searchFindsAppsByHotKeywordAndTypedWordAndSaysWhenNoneMatch() throws Exception {
        // search() opens the store tab first, so the search entry exists before it is clicked.
        final Activity search = search();
        final ListView keywords = (ListView) search.findViewById(R.id.appstore_search_keywords);
        AppRun.until("the hot keywords", 5000, shown(keywords, 6));
        assertEquals("chess", keywords.getAdapter().getItem(0));
        // Position 0 taps the first keyword, which the assertion above showed is "chess".
        keywords.performItemClick(keywords.getChildAt(0), 0, 0);
        final ListView result = (ListView) search.findViewById(R.id.appstore_search_result);
        AppRun.until("the keyword's result", 5000, shown(result, 1));
        assertEquals("[Chess Master]", names(result).toString());

        // A typed word, searched from the keyboard, finds apps by their title or summary.
        EditText input = (EditText) search.findViewById(R.id.appstore_search_input);
        input.setText("films");
        // The keyboard's search action starts a search just as the go button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.until("the word's result", 5000, shown(result, 2));
        // "films" matches two apps, in the order the result lists them.
        assertEquals("[Player, Classic Movies]", names(result).toString());

        input.setText("zzz");
        // This search uses the go button instead of the keyboard, so both ways are covered.
        search.findViewById(R.id.appstore_search_go).performClick();
        final TextView empty = (TextView) search.findViewById(R.id.appstore_search_empty);
        AppRun.until("the message", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals("No apps match \"zzz\"", empty.getText().toString());
        // The empty message replaces the result list, which is hidden.
        assertFalse(result.isShown());
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        Activity search = search();
        EditText input = (EditText) search.findViewById(R.id.appstore_search_input);
        // Without a word there is no search button, and the keyboard's search sends nothing.
        assertFalse(search.findViewById(R.id.appstore_search_go).isShown());
        // With an empty input the cancel button shows in place of go.
        assertTrue(search.findViewById(R.id.appstore_search_cancel).isShown());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only blanks: the go button appears, yet the test expects its click to send no search, so
        // blank text counts as empty.
        input.setText("   ");
        assertTrue(search.findViewById(R.id.appstore_search_go).isShown());
        search.findViewById(R.id.appstore_search_go).performClick();
        // Runs frames so any request the clicks queued would have gone out before searched() is
        // checked.
        AppRun.frames(search);
        assertFalse(searched());
    }

    @Test
    public void rowOpensTheAppsDetails() throws Exception {
        ListView list = storeTab();
        // The describe area of the row, not the row itself, opens the details screen.
        row(list, "Chess Master").findViewById(R.id.appmng_selected_item_describe).performClick();
        final Activity details = AppRun.follow(main);
        AppRun.until("the details", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.app_details_content).isShown();
            }
        });
        assertEquals("Chess Master", details.getTitle().toString());
        // The info line joins the version and size with " · ".
        assertEquals("Version 1.4.0 · 12.5M", text(details, R.id.app_details_info));
        assertEquals("Chess against the TV or a friend, on a board made for the remote",
                text(details, R.id.app_details_summary));
    }

    @Test
    public void installPutsTheAppOnTheBoxAndOpenStartsIt() throws Exception {
        // The box is picked before the tab opens so rows can be marked against the apps the box
        // has.
        AppRun.pickBox(main);
        final ListView list = storeTab();
        // The box has the player: its row offers Open; the chess game it lacks offers Install.
        AppRun.until("the box's apps marked", 5000, () -> row(list, "Player").findViewById(OPEN).isShown());
        row(list, "Chess Master").findViewById(R.id.appmng_selected_item_install).performClick();
        // await waits up to 5 s for the box to log this line.
        assertNotNull(AppRun.tv.await("installed com.standin.chess 1.4.0", 5000));
        AppRun.until("the row installed", 5000, () -> row(list, "Chess Master").findViewById(OPEN).isShown());
        assertEquals(main.getString(R.string.toast_install_success), ShadowToast.getTextOfLatestToast());
        // The install request sends the encoded apk URL, package, name and size in bytes: 12.5 ×
        // 1024 × 1024 = 13107200, which matches the "12.5M" on the details screen.
        assertTrue(AppRun.tv.received().contains("http install action=install&url=http%3A%2F%2Fapi.tvremote.example%2Fappstore%2Fapk"
                + "%2Fcom.standin.chess.apk&pkg=com.standin.chess&appname=Chess+Master&appsize=13107200"));

        // The same row now shows Open, whose click makes the box open the app.
        row(list, "Chess Master").findViewById(OPEN).performClick();
        assertNotNull(AppRun.tv.await("opened com.standin.chess", 5000));
    }

    @Test
    public void myAppsOffersTheUpdatesTheStoreHoldsOneOrAll() throws Exception {
        AppRun.pickBox(main);
        storeTab();
        // Finds the store fragment by type; if none matches, store stays null and the next lookup
        // throws.
        View store = null;
        for (Fragment f : AppRun.fragments(main)) {
            if (f instanceof AppStoreTabFragment) {
                store = f.getView();
            }
        }
        ((ViewGroup) store.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        // The pager indicator's child 1 was clicked, so frames let My apps lay out before its list
        // is read.
        AppRun.frames(main);
        final ListView mine = (ListView) store.findViewById(R.id.appstore_myapp_list);
        // The box has the player 2.1 and the settings 1.0; the store holds 2.3 and 1.2.
        AppRun.until("the updates", 5000, () -> updates(mine).size() == 2);
        assertEquals("[Player, Settings]", updates(mine).toString());

        // Child 1's update button updates the player to 2.3, as the awaited line shows.
        mine.getChildAt(1).findViewById(R.id.appstore_selected_item_update).performClick();
        assertNotNull(AppRun.tv.await("installed com.standin.player 2.3", 5000));
        // Only the Settings row is left once the player's update lands.
        AppRun.until("one update left", 5000, () -> updates(mine).toString().equals("[Settings]"));

        // Update all runs on AsyncTask's serial executor, after the box's protocol detection.
        mine.getChildAt(0).findViewById(R.id.appstore_myapp_btn_allupdate).performClick();
        // The wait is 40 s, far longer than the others, because update all waits as the existing
        // comment says.
        assertNotNull(AppRun.tv.await("installed com.standin.settings 1.2", 40000));
        AppRun.until("no update left", 5000, () -> updates(mine).isEmpty());
    }

    /** The names of the update rows on screen. */
    private static List<String> updates(ListView list) {
        // Reads only the rows on screen, through their name views.
        return AppRun.texts(list, R.id.appstore_selected_item_name);
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

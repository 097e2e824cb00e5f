package com.torvizo.wkremote.client.search;

import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The global search from the main screen's search button, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    private MainActivity2 main;
    private GlobalSearchMainActivity search;
    /**
     * The same ListView serves every state; the tests tell the states apart by its adapter's class
     * and row count.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start();
        main.findViewById(R.id.menu_search).performClick();
        search = (GlobalSearchMainActivity) AppRun.follow(main);
        list = (ListView) search.findViewById(R.id.global_search_default);
        // Two rows: one of recommended videos and one of the store's hot apps.
        until("the recommendations", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** The text of the view with this id in the list's row at this position. */
    private static String text(ListView list, int position, int id) {
        // Asks the adapter for a new row with no view to reuse, so the text can be read at any
        // position whether or not it is laid out; it reflects the adapter's data at the moment of
        // the call.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typedWordShowsTipsThenVideosAndAppsAndNoMatchSaysSo() throws Exception {
        // Recommended: the most watched videos and the store's hot apps.
        assertEquals("Harbour Heist", text(list, 0, R.id.global_search_video_text0));
        assertEquals("Player", text(list, 1, R.id.global_search_main_app_title1));

        EditText input = (EditText) search.findViewById(R.id.global_search_edit);
        input.setText("plan");
        // The adapter's class is checked as well as the count, since other list states could also
        // hold one row.
        until("the tips", 5000, () -> list.getAdapter() instanceof HintAdapter && list.getAdapter().getCount() == 1);
        assertEquals("Deep Blue Planet", text(list, 0, R.id.search_hint_item_text));

        // A tip searches for itself.
        AppRun.frames(search);
        // The frames above lay the tips out, so the child exists to be clicked.
        list.getChildAt(0).performClick();
        until("the video", 5000, () -> list.getAdapter() instanceof SearchResultAdapter && list.isShown());
        // Two rows: the Videos title and the one video, so the video sits at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Deep Blue Planet", text(list, 1, R.id.global_search_item_video_title));

        // A typed word finds videos and apps, each kind under its title.
        // Searched once its tips show, as a user would, so no late tips reply for it meets the next word.
        input.setText("planet");
        until("planet's tips", 5000, () -> list.getAdapter() instanceof HintAdapter);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 4 rows: the Videos title, one video, the Apps title, one app.
        until("the results", 5000, () -> list.isShown() && list.getAdapter().getCount() == 4);
        assertEquals("Videos", text(list, 0, R.id.global_search_item_title));
        assertEquals("Deep Blue Planet", text(list, 1, R.id.global_search_item_video_title));
        AppRun.frames(search);
        // The source name is read from the laid-out child, which exists only after the frames
        // above.
        assertEquals("TV Cat", ((TextView) list.getChildAt(1).findViewById(R.id.global_search_video_src_name)).getText().toString());
        assertEquals("Apps", text(list, 2, R.id.global_search_item_title));
        assertEquals("Nature Docs", text(list, 3, R.id.global_search_app_title));

        input.setText("zzzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = search.findViewById(R.id.global_search_empty);
        until("the message", 5000, empty::isShown);
        assertEquals("Nothing matches your search", ((TextView) empty).getText().toString());

        // Emptied, the input shows the words searched, the last first.
        input.setText("");
        // The history is one row at position 0 with a slot per word, newest in slot 0: zzzz, then
        // planet, then the tip that was searched by tapping it.
        assertEquals("zzzz", text(list, 0, R.id.global_search_history0));
        assertEquals("planet", text(list, 0, R.id.global_search_history1));
        assertEquals("Deep Blue Planet", text(list, 0, R.id.global_search_history2));
    }

    @Test
    public void moreOpensOneKindAndTheRecommendationsMoreShowsItsTab() throws Exception {
        EditText input = (EditText) search.findViewById(R.id.global_search_edit);
        input.setText("planet");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the results", 5000, () -> list.getAdapter() instanceof SearchResultAdapter && list.isShown());
        AppRun.frames(search);
        // Child 0 is the Videos group's title row, whose more link opens the video-only screen.
        list.getChildAt(0).findViewById(R.id.global_search_item_more).performClick();
        GlobalSearchSubActivity videos = (GlobalSearchSubActivity) AppRun.follow(search);
        ListView sub = (ListView) videos.findViewById(R.id.global_search_sub_default);
        // It opens with the same two rows as the group: its title and the one video.
        assertEquals(2, sub.getAdapter().getCount());
        assertEquals("Deep Blue Planet", text(sub, 1, R.id.global_search_item_video_title));

        // Searched there, only videos are asked for.
        EditText subInput = (EditText) videos.findViewById(R.id.global_search_sub_edit);
        subInput.setText("harbour");
        subInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 3 rows for harbour: the title and two videos, Harbour Heist last.
        until("the videos", 5000, () -> sub.isShown() && sub.getAdapter().getCount() == 3);
        assertEquals("Harbour Heist", text(sub, 2, R.id.global_search_item_video_title));
        // The query the sub screen sent carries type=video, so it asked for videos only.
        assertTrue(AppRun.cloud.received().toString().contains("&n=harbour&src=dsm&type=video"));
        AppRun.back(videos, search);

        // The recommended videos' "more" closes the search on the main screen's video tab.
        input.setText("");
        // Emptied after this test's searches, the list has the history row at position 0, as the
        // first test shows, so the recommended videos row is child 1.
        AppRun.frames(search);
        list.getChildAt(1).findViewById(R.id.global_search_video_more).performClick();
        AppRun.returnTo(search, main);
        // Item 1 of the main screen's pager is the video tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }
}

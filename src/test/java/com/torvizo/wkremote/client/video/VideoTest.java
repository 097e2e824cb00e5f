package com.torvizo.wkremote.client.video;

import static com.torvizo.wkremote.client.AppRun.frames;
import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video jobs from the app's start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** The view under root that shows exactly this text, or null. */
    static TextView text(View root, String text) {
        return AppRun.shown(root, text::equals);
    }

    /** Waits for the text to show on the activity's screen, then taps it (or the row holding it). */
    static void tap(Activity activity, String label) throws Exception {
        tap(activity, activity.getWindow().getDecorView(), label);
    }

    static void tap(Activity activity, View root, String label) throws Exception {
        until(label, 5000, () -> text(root, label) != null);
        View view = text(root, label);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                frames(activity);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        frames(activity);
    }

    private void openVideoTab() throws Exception {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        frames(main);
    }

    @Test
    public void videoTabShowsTheCategoriesAndOpensAGroupsList() throws Exception {
        openVideoTab();
        for (String category : new String[] {"Featured", "Series", "Films", "Cartoons"}) {
            until(category, 5000, () -> text(main.findViewById(R.id.video_pager_tab), category) != null);
        }
        // A header of the "tab" category switches to the category's own page.
        View pages = main.findViewById(R.id.video_pager);
        tap(main, pages, "Harbour Lights");
        Activity details = AppRun.follow(main);
        assertEquals(VideoDetailsTabAct.class, details.getClass());
        details.finish();
        tap(main, pages, "Films");
        ViewPager pager = (ViewPager) main.findViewById(R.id.video_pager);
        assertEquals(2, pager.getCurrentItem());
        // A header of a "page" category opens the group's whole list.
        tap(main, pages, "British films");
        Activity list = AppRun.follow(main);
        assertEquals(SubvideoListActivity.class, list.getClass());
        until("the British films", 5000, () -> text(list.getWindow().getDecorView(), "The Quiet Valley") != null);
        assertTrue(text(list.getWindow().getDecorView(), "Harbour Heist") == null);
        assertNotNull(text(list.getWindow().getDecorView(), "British films"));
    }

    @Test
    public void typedSearchFindsVideosPerSourceAndSaysWhenNothingMatches() throws Exception {
        // Nothing in the app opens the search screen (README): it is started as a launcher would.
        main.startActivity(new Intent(main, VideoSearchActivity.class));
        VideoSearchActivity search = (VideoSearchActivity) AppRun.follow(main);
        View screen = search.getWindow().getDecorView();
        until("the hot words", 5000, () -> text(screen, "Harbour Heist") != null);
        EditText input = (EditText) search.findViewById(R.id.search_edit);
        input.setText("heist");
        until("the tips", 5000, () -> text(search.findViewById(R.id.listView), "Harbour Lights") == null
                && text(search.findViewById(R.id.listView), "Harbour Heist") != null);

        input.setText("harbour");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View tabs = search.findViewById(R.id.video_search_tab_pager_tab);
        until("a result per source", 5000, () -> text(tabs, "TV Cat(1)") != null && text(tabs, "Tuzi(1)") != null);
        assertNotNull(text(search.findViewById(R.id.video_search_tab_pager), "Harbour Lights"));

        input.setText("nothing like this");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("no result", 5000, () -> text(search.findViewById(R.id.video_search_tab_pager), "No videos match") != null);
        assertNotNull(text(tabs, "TV Cat(0)"));
        assertNotNull(text(tabs, "Tuzi(0)"));
        assertTrue(AppRun.cloud.received().toString().contains("/dianbo/search1?c=googleplayen&v=0&dev=android&n=nothing+like+this&src=dsm"));
    }
}

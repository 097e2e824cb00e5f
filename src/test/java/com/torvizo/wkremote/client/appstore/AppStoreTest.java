package com.torvizo.wkremote.client.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The app store tab from the app's start, against the cloud stand-in's store data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        AppRun.wifi();
        AppRun.startStandIns();
        main = AppRun.launch();
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Opens the store tab and waits for the hot list's first page. */
    private ListView storeTab() throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppRun.frames(main);
        final ListView list = (ListView) main.findViewById(R.id.apphot_list);
        AppRun.until("the hot list", 5000, shown(list, 1));
        return list;
    }

    private static Callable<Boolean> shown(final ListView list, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isShown() && list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() >= rows;
            }
        };
    }

    /** The app names of the list's rows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.appmng_selected_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void hotListPagesAndItsBannerOpensTheCategory() throws Exception {
        ListView list = storeTab();
        assertEquals(30, names(list).size());
        assertEquals("Chess Master", names(list).get(1));

        // Scrolled to its bottom, the list asks for the next page, then learns there is no more.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.until("the second page", 5000, shown(list, 32));
        assertEquals("Bedtime Stories", names(list).get(31));
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.until("the end of the list", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.cloud.received().toString().contains("start=60");
            }
        });
        assertEquals(32, names(list).size());

        // The banner opens its category: the store's games.
        list.getAdapter().getView(0, null, list).performClick();
        Activity category = AppRun.follow(main);
        assertEquals("Games for the big screen", category.getTitle().toString());
        ListView games = (ListView) category.findViewById(R.id.apphot_list);
        AppRun.until("the category", 5000, shown(games, 8));
        assertEquals("[Chess Master, Turbo Racer, Sudoku Big, Tetra Blocks, Mini Golf, Family Quiz, Strike Bowling, "
                + "Dance Party]", names(games).toString());
        assertTrue(AppRun.cloud.received().toString().contains("/appstore/apptype1?c=googleplayen&v=0&dev=android&type=2"));
    }
}

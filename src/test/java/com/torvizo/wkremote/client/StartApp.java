/*
 * Walks the whole start-up flow and records it instead of asserting on it. AppRun starts the TV
 * and cloud servers and launches the app, and the test then drives the main screen, dumping view
 * trees with print and writing screenshots. AppRun.until waits, within a time limit, for content
 * that loads asynchronously before the store and video shots are taken. At the end it prints every
 * request each server received, which shows what the whole flow sent.
 */
package com.torvizo.wkremote.client;

import static com.torvizo.wkremote.client.AppRun.fragments;
import static com.torvizo.wkremote.client.AppRun.frames;
import static com.torvizo.wkremote.client.AppRun.print;
import static com.torvizo.wkremote.client.AppRun.screenshot;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: with the stand-in servers running, launches the app from its launcher activity as a
 * phone would on first launch, walks the guide to its last page's button, opens the main screen it
 * starts, picks the TV box stand-in from the device list, visits each tab, opens the drawer, prints
 * what each screen shows and writes target/start.png, target/start-store.png (the store's apps),
 * target/start-video.png (the video categories) and target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @After
    public void tearDown() {
        // Runs even when start() throws, so the servers it started never outlive the test.
        AppRun.stopStandIns();
    }

    @Test
    public void start() throws Exception {
        // Network state and servers must be in place before launch(true) starts the app that will
        // talk to them.
        AppRun.wifi();
        AppRun.startStandIns();

        MainActivity2 main = AppRun.launch(true);
        print(main.getWindow().getDecorView());
        screenshot(main, "target/start.png");

        System.out.println("-> click left_icon_text");
        AppRun.pickBox(main, true);
        System.out.println("== " + main.getClass().getSimpleName() + " with the box picked");
        print(main.findViewById(R.id.fake_actionbar));

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        // Tabs are visited from last to first. Index getChildCount() - 1 is the store tab and is
        // visited first, and index 1 is the video tab, matching the page order checked in
        // MainScreenTest.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            TextView tab = (TextView) tabs.getChildAt(i);
            System.out.println("-> click tab " + tab.getText());
            tab.performClick();
            frames(main);
            if (i == tabs.getChildCount() - 1) {
                final ListView store = (ListView) main.findViewById(R.id.apphot_list);
                // The list fills asynchronously; more than one row is needed, and the wait gives
                // up after 5000 ms.
                AppRun.until("the store's apps", 5000, () -> store.getCount() > 1);
                // One more round of frames lets the loaded rows lay out before the screenshot.
                frames(main);
                screenshot(main, "target/start-store.png");
            }
            if (i == 1) {
                final ViewPager videos = (ViewPager) main.findViewById(R.id.video_pager);
                // The adapter stays null until the categories arrive, so it is tested before its
                // count.
                AppRun.until("the video categories", 5000, () -> videos.getAdapter() != null && videos.getAdapter().getCount() > 0);
                frames(main);
                screenshot(main, "target/start-video.png");
            }
            for (Fragment f : fragments(main)) {
                // Prints only the current page: its hint is set, it is resumed, and its view sits
                // directly in R.id.container. Hidden pages and nested fragments are skipped.
                if (f.getUserVisibleHint() && f.isResumed() && f.getView() != null && f.getView().getParent() == main.findViewById(R.id.container)) {
                    System.out.println("-- tab " + tab.getText() + ": " + f.getClass().getSimpleName());
                    print(f.getView());
                }
            }
        }

        System.out.println("-> click menu_open_drawer");
        main.findViewById(R.id.menu_open_drawer).performClick();
        frames(main);
        System.out.println("-- drawer");
        print(main.findViewById(R.id.navigation_drawer));
        screenshot(main, "target/start-drawer.png");

        System.out.println("-- the TV box stand-in received");
        // Read after the whole flow, so the list holds everything sent during launch, the box pick
        // and the tab visits.
        for (String line : AppRun.tv.received()) {
            System.out.println("  " + line);
        }
        System.out.println("-- the cloud stand-in received");
        for (String line : AppRun.cloud.received()) {
            System.out.println("  " + line);
        }
    }
}

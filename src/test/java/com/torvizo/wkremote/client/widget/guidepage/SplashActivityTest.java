/*
 * Checks the first-run guide and what later launches do. The splash is built from the package's
 * launch intent and shows a three-page pager with an indicator. Its start button opens the main
 * screen and finishes the splash. A second launch in the same test must skip the guide and go
 * straight to the main screen, so the two launches must run in this order.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, so it has decided whether to
        // show the guide before the test reads it.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchWalksTheGuideToTheMainScreenAndLaterLaunchesSkipIt() {
        SplashActivity splash = launch();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        View indicator = splash.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // On first launch nothing is started until the guide is done.
        assertNull(shadowOf(splash).getNextStartedActivity());

        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            // Idling the main looper lets the page change's callbacks run before the indicator is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // The indicator hides only on the last page, index 2 of 3, and stays visible on page
            // 1.
            assertEquals(page == 2 ? View.INVISIBLE : View.VISIBLE, indicator.getVisibility());
        }
        splash.findViewById(R.id.guide_start).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = launch();
        // Later launches inflate no pager at all.
        assertNull(again.findViewById(R.id.viewpager));
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertNotNull(direct);
        assertEquals(MainActivity2.class.getName(), direct.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

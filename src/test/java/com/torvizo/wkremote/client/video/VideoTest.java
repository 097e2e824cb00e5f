package com.torvizo.wkremote.client.video;

import static com.torvizo.wkremote.client.AppRun.frames;
import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.hdlive.HdLiveManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video jobs from the app's start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Tests that relaunch the app assign the new screen here, so the steps after a restart act on
     * it rather than on the first one.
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

    /** The view under root that shows exactly this text, or null. */
    static TextView text(View root, String text) {
        // Only an exact match counts: looking up "Harbour" does not find a view showing "Harbour
        // Lights".
        return AppRun.shown(root, text::equals);
    }

    /** Waits for the text to show on the activity's screen, then taps it (or the row holding it). */
    static void tap(Activity activity, String label) throws Exception {
        // Searches only the activity's own window. A popup's content lives elsewhere, so it needs
        // the three-argument form with the popup's view as root, as the quality pick in the player
        // remote test does.
        tap(activity, activity.getWindow().getDecorView(), label);
    }

    /**
     * Root narrows where the label may be, which matters when the same text shows twice on one
     * screen, such as an episode number.
     */
    static void tap(Activity activity, View root, String label) throws Exception {
        until(label, 5000, () -> text(root, label) != null);
        // Looked up again because the waiting condition only reports whether the view exists and
        // does not hand it back.
        View view = text(root, label);
        // Climbs from the text towards the root until it reaches a view with its own click
        // listener. If the climb hits the top with no listener found, the last view is clicked
        // anyway.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            // Rows of lists and grids take clicks through their AdapterView rather than their own
            // listeners. For a label inside a grid cell, the climb reaches the cell, sees that its
            // parent is the AdapterView, and sends an item click with the cell's position and id.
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
        // A title in the Featured page opens its details, which are closed again so that the next
        // taps land on the main screen.
        tap(main, pages, "Harbour Lights");
        AppRun.follow(main, VideoDetailsTabAct.class).finish();
        tap(main, pages, "Films");
        ViewPager pager = (ViewPager) main.findViewById(R.id.video_pager);
        // Films is third of the categories waited for above, so its page index is 2.
        assertEquals(2, pager.getCurrentItem());
        // A header of a "page" category opens the group's whole list.
        tap(main, pages, "British films");
        Activity list = AppRun.follow(main, SubvideoListActivity.class);
        until("the British films", 5000, () -> text(list.getWindow().getDecorView(), "The Quiet Valley") != null);
        // The group list holds only its own group: a video from elsewhere in the catalogue is
        // absent.
        assertTrue(text(list.getWindow().getDecorView(), "Harbour Heist") == null);
        assertNotNull(text(list.getWindow().getDecorView(), "British films"));
        // A reload whose reply lacks the list leaves the shown one: a tap still opens its video.
        new SubvideoListCallback((SubvideoListActivity) list).onObject(new JSONObject());
        tap(list, "The Quiet Valley");
        AppRun.follow(list, VideoDetailsTabAct.class);
    }

    @Test
    public void typedSearchFindsVideosPerSourceAndSaysWhenNothingMatches() throws Exception {
        // Nothing in the app opens the search screen (README): it is started as a launcher would.
        main.startActivity(new Intent(main, VideoSearchActivity.class));
        VideoSearchActivity search = AppRun.follow(main, VideoSearchActivity.class);
        View screen = search.getWindow().getDecorView();
        until("the hot words", 5000, () -> text(screen, "Harbour Heist") != null);
        EditText input = (EditText) search.findViewById(R.id.search_edit);
        input.setText("heist");
        // Typing narrows the tips under the field: with "heist", the tip for the other Harbour
        // title must go while Harbour Heist stays.
        until("the tips", 5000, () -> text(search.findViewById(R.id.listView), "Harbour Lights") == null
                && text(search.findViewById(R.id.listView), "Harbour Heist") != null);

        input.setText("harbour");
        // Sends the keyboard's search action, as pressing search on the soft keyboard would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View tabs = search.findViewById(R.id.video_search_tab_pager_tab);
        // Each result tab's title carries its source's match count in brackets.
        until("a result per source", 5000, () -> text(tabs, "TV Cat(1)") != null && text(tabs, "Tuzi(1)") != null);
        assertNotNull(text(search.findViewById(R.id.video_search_tab_pager), "Harbour Lights"));

        input.setText("nothing like this");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("no result", 5000, () -> text(search.findViewById(R.id.video_search_tab_pager), "No videos match") != null);
        assertNotNull(text(tabs, "TV Cat(0)"));
        assertNotNull(text(tabs, "Tuzi(0)"));
        // The empty search still reaches the cloud, with the typed words form-encoded (spaces as
        // plus signs) in the n parameter.
        assertTrue(AppRun.cloud.received().toString().contains("/dianbo/search1?c=googleplayen&v=1&dev=android&n=nothing+like+this&src=dsm"));
    }

    @Test
    public void detailsShowTheEpisodesInAStripAGridAndAList() throws Exception {
        // The text "6" is what shows that the details have loaded.
        VideoDetailsTabAct details = details("Harbour Lights", "6");
        assertNotNull(text(details.getWindow().getDecorView(), "Ada Brook"));
        tap(details, "All episodes");
        Activity grid = AppRun.follow(details, VideoEpisodeGridActivity.class);
        // Episode 3 picked in the grid is pushed with sSid s101-3, as checked below.
        tap(grid, "3");
        AppRun.back(grid, details);
        // The episode picked goes to the TV's player.
        received("player pushplay Action=pushplay&pSid=p101&sSid=s101-3&contentType=tv");

        // Opened by extras alone, with dsm-103 as the video id, to reach a programme whose
        // episodes are dated rows.
        main.startActivity(new Intent(main, VideoDetailsTabAct.class).putExtra("vid", "dsm-103")
                .putExtra("from", "dsm").putExtra("srcpage", "dianbo"));
        VideoDetailsTabAct show = AppRun.follow(main, VideoDetailsTabAct.class);
        until("the first two rows", 5000, () -> text(show.getWindow().getDecorView(), "20190105  Bread Week") != null);
        tap(show, "All episodes");
        Activity list = AppRun.follow(show, VideoEpisodeListActivity.class);
        // The full list shows a row that the details screen's first rows do not.
        assertNotNull(text(list.getWindow().getDecorView(), "20190119  Final"));
    }

    /** Lets the app run until the TV box stand-in has received this line. */
    private static void received(String line) throws Exception {
        // Matches a whole recorded line, not part of one.
        until(line, 5000, () -> AppRun.tv.received().contains(line));
    }

    /** Picks the stand-in box, then opens the details of the video with this name from the video tab. */
    private VideoDetailsTabAct details(String name, String shown) throws Exception {
        // The box is picked first, so Play has a TV to send to.
        AppRun.pickBox(main);
        openVideoTab();
        tap(main, main.findViewById(R.id.video_pager), name);
        VideoDetailsTabAct details = AppRun.follow(main, VideoDetailsTabAct.class);
        until("the details", 5000, () -> text(details.getWindow().getDecorView(), shown) != null);
        return details;
    }

    @Test
    public void playPushesToThePlayerAndFallsBackToMoreTvWhichTheBoxInstalls() throws Exception {
        VideoDetailsTabAct details = details("Harbour Lights", "6");
        tap(details, "Play");
        // The box lacks the MoreTV app: its player refuses the push, and the phone asks the
        // helper to open MoreTV at the programme's page, which the box installs first.
        received("player pushplay Action=pushplay&pSid=p101&sSid=s101-1&contentType=tv");
        received("http more_tv action=more_tv&linkData=page%3Ddetail%26sid%3Ds101-1%26contentType%3Dtv");
        until("the install toast", 5000, () -> "Installing the MoreTV player on the TV…".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.tv.packages().contains("com.moretv.android"));

        // Once MoreTV is installed, a second Play opens the player remote instead of falling back.
        tap(details, "Play");
        AppRun.follow(details, VideoPlayerControlActivity.class);
    }

    @Test
    public void playOpensTheSourcesPlayerThroughTheHelperInstallingItFirst() throws Exception {
        VideoDetailsTabAct details = details("Harbour Heist", "Tom Vale");
        tap(details, "Play");
        received("http tuzi_vod action=tuzi_vod&vtype=1&vid=tz-201");
        until("the install toast", 5000, () -> "Installing the player on the TV…".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap, after the install, plays instead of installing.
        tap(details, "Play");
        until("the play toast", 5000, () -> "Playing on the TV".equals(ShadowToast.getTextOfLatestToast()));
        received("playing com.standin.tuzi tz-201");

        // A video with an intent payload goes to the helper's intent action; the box installs its
        // app from the payload's APK.
        AppRun.back(details, main);
        tap(main, main.findViewById(R.id.video_pager), "Mountain Rescue");
        VideoDetailsTabAct intent = AppRun.follow(main, VideoDetailsTabAct.class);
        until("the details", 5000, () -> text(intent.getWindow().getDecorView(), "Lea Hart") != null);
        tap(intent, "Play");
        // The toast carries the app name taken from the video's payload.
        until("the install toast", 5000, () -> "正在安装Classic Movies，马上就能看最新大片啦！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.tv.packages().contains("com.standin.movies"));

        // A VST video (from the films' whole list) goes to the helper's vst_vod action, which
        // installs the VST player first.
        AppRun.back(intent, main);
        tap(main, main.findViewById(R.id.video_pager), "Films");
        // The whole film list holds the VST title, which the Films page itself does not offer.
        tap(main, main.findViewById(R.id.video_pager), "All films");
        Activity films = AppRun.follow(main, SubvideoListActivity.class);
        tap(films, "Midnight Orbit");
        VideoDetailsTabAct vst = AppRun.follow(films, VideoDetailsTabAct.class);
        until("the details", 5000, () -> text(vst.getWindow().getDecorView(), "Ray Finch") != null);
        tap(vst, "Play");
        received("http vst_vod action=vst_vod&requestType=vcd&videoId=vst-301");
        until("the install toast", 5000, () -> "Installing the VST player on the TV…".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playerRemoteButtonsReachThePlayerAndItsProgressShows() throws Exception {
        VideoDetailsTabAct details = details("Harbour Lights", "6");
        tap(details, "Play");
        // Waiting for the install makes the second Play reach the player rather than the install
        // path.
        received("installed com.moretv.android");
        tap(details, "Play");
        VideoPlayerControlActivity remote = AppRun.follow(details, VideoPlayerControlActivity.class);
        SeekBar progress = (SeekBar) remote.findViewById(R.id.video_control_player_bar);
        // A maximum of 1500 matches the shown length 0:25:0, which is 1500 seconds written as
        // hours:minutes:seconds.
        until("the progress", 10000, () -> text(remote.getWindow().getDecorView(), "Harbour Lights") != null
                && progress.getProgress() > 0 && progress.getMax() == 1500);
        assertNotNull(text(remote.getWindow().getDecorView(), "0:25:0"));

        remote.findViewById(R.id.video_control_player_stop).performClick();
        // Each button maps to its own operate code: stop sends 2 with param 0, volume up sends 3
        // with param 6, and picking SD sends 9 with param 2.
        received("player playControl Action=playControl&operate=2&param=0");
        remote.findViewById(R.id.video_control_volume_add).performClick();
        received("player playControl Action=playControl&operate=3&param=6");
        remote.findViewById(R.id.video_control_distinct).performClick();
        tap(remote, remote.distinctPopup.getContentView(), "SD");
        received("player playControl Action=playControl&operate=9&param=2");
        View forward = remote.findViewById(R.id.video_control_player_add);
        // A press held across a frame before release counts as a seek; any param after operate=4
        // is accepted, since it depends on timing.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        frames(remote);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        until("a seek", 5000, () -> AppRun.tv.received().toString().contains("operate=4&param="));

        remote.findViewById(R.id.video_control_episodes_selected).performClick();
        Activity grid = AppRun.follow(remote, VideoEpisodeGridActivity.class);
        // Episode 2 picked from the remote's grid is pushed straight away, as the next check
        // shows.
        tap(grid, "2");
        AppRun.back(grid, remote);
        received("player pushplay Action=pushplay&pSid=p101&sSid=s101-2&contentType=tv");

        // Back on the video tab, the bar names what the TV plays and leads back to its remote.
        AppRun.back(remote, details);
        AppRun.back(details, main);
        View bar = main.findViewById(R.id.video_control_layout1);
        until("the playing bar", 10000, () -> bar.isShown());
        assertEquals("Playing on the TV: Harbour Lights", ((TextView) bar.findViewById(R.id.control_video_context)).getText().toString());
        bar.performClick();
        AppRun.follow(main, VideoPlayerControlActivity.class);
    }

    @Test
    public void historyListsWhatWasPlayedAfterARestartWithADotForANewEpisode() throws Exception {
        VideoDetailsTabAct details = details("Harbour Lights", "6");
        tap(details, "Play");
        received("installed com.moretv.android");
        // Tapped within the episode strip, because the text "6" also shows elsewhere on the
        // details screen.
        tap(details, details.findViewById(R.id.video_stub_tv_list), "6");
        AppRun.follow(details, VideoPlayerControlActivity.class);
        received("player pushplay Action=pushplay&pSid=p101&sSid=s101-6&contentType=tv");

        // A new episode airs; the app, started again, asks for the episodes after those played.
        ((standin.cloud.Video) AppRun.cloud.routes.get("/dianbo/update1")).addEpisode("dsm-101", "s101-7", "7 The Return", "7");
        main = AppRun.launch();
        // A local copy pins the restarted screen for the lambda, which would otherwise read the
        // field at each check.
        MainActivity2 restarted = main;
        // This preference flag is what the condition watches to tell that the episode check after
        // the restart has finished.
        until("the episode check", 5000, () -> restarted.getSharedPreferences("preference", 0).getBoolean("icon_video_history", false));
        main.startActivity(new Intent(main, VideoHistoryActivity.class));
        VideoHistoryActivity history = AppRun.follow(main, VideoHistoryActivity.class);
        View rows = history.findViewById(R.id.video_history_act_listview);
        // The red dot on the row marks the new episode; the row also names the last episode played
        // and when it was played.
        until("the row", 5000, () -> text(rows, "Harbour Lights") != null && rows.findViewById(R.id.video_history_redpoint).isShown());
        assertNotNull(text(rows, "6 Homecoming"));
        assertNotNull(text(rows, "Today"));
    }

    /** Opens the live tab and one of its two tabs, Recent or All channels; the page's list. */
    private View liveTab(String tab) throws Exception {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        frames(main);
        tap(main, main.findViewById(R.id.dblive_pager_tab), tab);
        ViewPager pages = (ViewPager) main.findViewById(R.id.dblive_pager);
        // The list returned is the pager's child at the current page index.
        return pages.getChildAt(pages.getCurrentItem());
    }

    @Test
    public void liveTabListsTheChannelsPlaysOneAndKeepsItInRecent() throws Exception {
        AppRun.pickBox(main);
        View all = liveTab("All channels");
        tap(main, all, "News");
        tap(main, all, "World News 24");
        // The channel plays through its app's intent; the box installs the app first.
        received("http intent action=intent");
        until("the install", 5000, () -> AppRun.tv.packages().contains("com.standin.newslive"));
        assertTrue(ShadowToast.showedToast("Playing World News 24 on the TV"));
        // Played again after another, a channel goes back to the top of Recent.
        tap(main, all, "Metro Channel");
        // Playing Metro Channel and then World News 24 again should leave World News 24 first in
        // Recent.
        tap(main, all, "World News 24");

        // Relaunched to show that Recent survives a restart of the app.
        main = AppRun.launch();
        AppRun.pickBox(main);
        View recent = liveTab("Recent");
        until("the show on air", 5000, () -> text(recent, "World News 24") != null
                && recent.findViewById(R.id.hdlive_channel_show).isShown()
                && ((TextView) recent.findViewById(R.id.hdlive_channel_show)).length() > 0);
        // Recent lists the most recently played channel first.
        assertEquals(Arrays.asList("World News 24", "Metro Channel"),
                AppRun.texts((ViewGroup) recent.findViewById(R.id.hdlive_list), R.id.hdlive_channel_name));
        // Replayed from Recent, it stays there, on top.
        recent.findViewById(R.id.hdlive_channel_play).performClick();
        received("opened com.standin.newslive");
        // Replaying keeps the channel at the head of the stored history.
        assertEquals("World News 24", HdLiveManager.getHistory(main).get(0).name);
        tap(main, recent, "World News 24");
        // Tapping the channel's row shows its programme schedule as one text, with a line for each
        // part of the day.
        until("the programmes", 5000, () -> text(recent, "Afternoon\n12:00  Midday News\n15:00  Business Hour") != null);
    }

    @Test
    public void olderDetailsScreenShowsTheRecommendationsGoesBackAndPlays() throws Exception {
        AppRun.pickBox(main);
        // Nothing in the app opens the older details screen (README): it is started as search does.
        main.startActivity(new Intent(main, VideoDetailsActivity.class).putExtra("vid", "tz-201")
                .putExtra("itemname", "Harbour Heist").putExtra("from", "tuzi").putExtra("type", "1")
                .putExtra("srcpage", "search"));
        VideoDetailsActivity details = AppRun.follow(main, VideoDetailsActivity.class);
        View strip = details.findViewById(R.id.video_details_hrolistview);
        TextView name = (TextView) details.findViewById(R.id.video_details_name);
        tap(details, strip, "Summer of Kites");
        until("the recommended video", 5000, () -> "Summer of Kites".contentEquals(name.getText())
                && text(strip, "Harbour Heist") != null);
        // Back returns within the same screen to the video shown before the recommendation was
        // opened.
        details.onBackPressed();
        assertEquals("Harbour Heist", name.getText().toString());
        details.findViewById(R.id.video_details_player).performClick();
        // Play on this screen sends the same tuzi_vod action as the newer details screen does for
        // this video.
        received("http tuzi_vod action=tuzi_vod&vtype=1&vid=tz-201");
    }
}

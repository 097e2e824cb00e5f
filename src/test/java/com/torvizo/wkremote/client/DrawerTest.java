/*
 * Exercises the side drawer and what hangs off it: push messages stored and shown in the message
 * center, settings kept across a relaunch, about, help and share, the box tools such as clean,
 * speed ball, power off, TV settings, cache, screenshot, file manager and child lock, and the
 * dialogs and notices the main screen raises. The helpers build on AppRun: boxPicked starts the
 * app, picks the box and opens the drawer. toast, shown and notice poll or search what
 * Robolectric's shadows recorded, while spaceAsks and unread count what the box or the database
 * holds. Tests drive the UI, then check both the app's screens and the state the test box took on.
 */
package com.torvizo.wkremote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.http.HttpClient2;
import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.Control.GamePadModeActivity;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.appstore.AppUninstallActivity;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.tucao.TucaoWebView;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.ListPreferenceActivity;
import com.umeng.a.f;
import com.umeng.message.PushAgent;
import com.umeng.message.a.a_2;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.tv.TvBox;

/**
 * The drawer's entries and tools, push messages and the main screen's dialogs and result toasts,
 * from the app's start with both stand-ins running.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** The app started, the stand-in box picked and the drawer open. */
    static MainActivity2 boxPicked() throws Exception {
        MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        openDrawer(main);
        return main;
    }

    static void openDrawer(MainActivity2 main) {
        main.findViewById(R.id.menu_open_drawer).performClick();
        // Lets the drawer's frames run, so its entries are laid out before a click.
        AppRun.frames(main);
    }

    /** A push message with its title, text and one extra key and value. */
    static a_2 message(String title, String text, String key, String value) {
        a_2 message = new a_2();
        message.title = title;
        message.text = text;
        // s is the message's extra map; each test puts one key in it, and what the message opens
        // follows from that key and its value.
        message.s.put(key, value);
        return message;
    }

    /** Waits until the latest toast says what the string says. */
    static void toast(final MainActivity2 main, final int text) throws Exception {
        AppRun.until("toast " + main.getString(text), 10000,
                () -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    static int unread() {
        // Rows whose action column is "NO"; in the message center test, marking read and opening a
        // message each lower this count.
        return PushMessage.find(PushMessage.class, "action = ?", "NO").size();
    }

    @Test
    public void pushMessagesLandInTheMessageCenterWhereTheyAreMarkedReadDeletedAndOpened() throws Exception {
        MainActivity2 main = AppRun.start();
        PushAgent push = PushAgent.getInstance(main);
        // The first message's text comes up as a toast, and follow moves on from what the delivery
        // started.
        push.deliver(main, message("Old news", "Nothing new", "1", "http://static1.example/news.html"));
        AppRun.frames(main);
        assertEquals("Nothing new", ShadowToast.getTextOfLatestToast());
        AppRun.follow(main);
        push.deliver(main, message("New episodes", "Your show has new episodes", "7", ""));
        AppRun.frames(main);
        MainActivity2 shown = (MainActivity2) AppRun.follow(main);
        // The red point on the drawer button shows something is unread.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.menu_open_drawer_redpoint).getVisibility());

        openDrawer(shown);
        TextView badge = (TextView) shown.findViewById(R.id.message_center_redpoint);
        assertTrue(badge.isShown());
        // Both messages are counted, since none has been read yet.
        assertEquals("2", badge.getText().toString());
        shown.findViewById(R.id.message_center_menu).performClick();
        final MessageCenterActivity center = (MessageCenterActivity) AppRun.follow(shown);
        final ListView list = (ListView) center.findViewById(R.id.list);
        // The list loads on AsyncTask's serial executor, after protocol detection for the box.
        AppRun.until("the messages", 45000, () -> list.getChildCount() == 2);
        // Newest first: the second message sits at row 0.
        assertEquals("New episodes", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Edit mode: the older one is marked read, then deleted.
        center.findViewById(R.id.menu_edit).performClick();
        // Row 1 holds the older message; selecting it and marking read leaves one unread.
        list.performItemClick(list.getChildAt(1), 1, 1);
        center.findViewById(R.id.mark_read).performClick();
        assertEquals(1, unread());
        list.performItemClick(list.getChildAt(1), 1, 1);
        center.findViewById(R.id.delete).performClick();
        // Selected again, then deleted; frames let the list redraw, so both the table and the
        // adapter are down to one.
        AppRun.frames(center);
        assertEquals(1, PushMessage.listAll(PushMessage.class).size());
        assertEquals(1, list.getAdapter().getCount());

        // Out of edit mode a tap opens what the message points at: the video tab.
        center.findViewById(R.id.menu_edit_complete).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opening a message also marks it read, leaving none unread.
        assertEquals(0, unread());
        MainActivity2 opened = (MainActivity2) AppRun.follow(center);
        // Page 1 of the main pager is the tab this message points at.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void tappedPushNotificationsOpenAppDetailsAndWebPages() throws Exception {
        MainActivity2 main = AppRun.start();
        PushAgent push = PushAgent.getInstance(main);
        // The package name is padded with spaces; the details screen gets it trimmed.
        push.click(main, message("Try it", "A new game", "9", " com.standin.chess "));
        Activity opened = AppRun.follow(main);
        // The click starts one screen, which in turn starts AppDetailsActivity with the package
        // under "baoming".
        Intent details = shadowOf(opened).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.standin.chess", details.getStringExtra("baoming"));

        push.click(main, message("News", "Read it", "1", "http://static1.example/news.html"));
        // A message with a link starts the web view from main directly, with the address under
        // "website".
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TucaoWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://static1.example/news.html", page.getStringExtra("website"));
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        MainActivity2 main = AppRun.start();
        openDrawer(main);
        main.findViewById(R.id.settings).performClick();
        SettingActivity settings = (SettingActivity) AppRun.follow(main);
        CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push);
        // Push is on by default; the click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        settings.findViewById(R.id.setting_video_channel).performClick();
        ListPreferenceActivity channels = (ListPreferenceActivity) AppRun.follow(settings);
        ListView rows = (ListView) channels.findViewById(R.id.lv_preference);
        assertTrue(rows.getChildCount() > 1);
        // Row 1 is picked, and the list screen closes on its own after a pick.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertTrue(channels.isFinishing());

        // A new launch of the main screen: what follows must come from what was saved.
        main = AppRun.launch();
        // The push switch stays off: a message goes nowhere.
        PushAgent.getInstance(main).deliver(main, message("News", "Read it", "7", ""));
        AppRun.frames(main);
        // No PushMessage row is saved while push is off.
        assertEquals(0, PushMessage.listAll(PushMessage.class).size());
        openDrawer(main);
        main.findViewById(R.id.settings).performClick();
        settings = (SettingActivity) AppRun.follow(main);
        assertFalse(((CheckBox) settings.findViewById(R.id.setting_push)).isChecked());
        settings.findViewById(R.id.setting_video_channel).performClick();
        channels = (ListPreferenceActivity) AppRun.follow(settings);
        rows = (ListView) channels.findViewById(R.id.lv_preference);
        // Row 1 keeps its check mark, and the stored video_channel is the value that row stands
        // for.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.setting_listview_check).getVisibility());
        assertEquals("tuzi", main.getSharedPreferences("preference", 0).getString("video_channel", ""));
    }

    @Test
    public void drawerEntriesOpenAboutTheHelpPageAndShare() throws Exception {
        MainActivity2 main = AppRun.start();
        openDrawer(main);
        main.findViewById(R.id.about).performClick();
        Activity about = AppRun.follow(main);
        // The about screen shows the app name followed by its version.
        assertEquals(main.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        openDrawer(main);
        main.findViewById(R.id.feedback).performClick();
        TucaoWebView help = (TucaoWebView) AppRun.follow(main);
        // The feedback entry opens the help page in TucaoWebView, with its address passed under
        // "website".
        assertEquals("http://static1.example/foreign/help.html?wkfrom=client&v=1", help.getIntent().getStringExtra("website"));

        // Sharing goes to the share service; a second share within 10 s is held back.
        main.findViewById(R.id.share).performClick();
        // No toast on the first share, and the last posted entry is the share text between the
        // board marker and an image marker.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("BOARD " + main.getString(R.string.share_text) + " | image",
                com.umeng.socialize.controller.a_2.posted.get(com.umeng.socialize.controller.a_2.posted.size() - 1));
        main.findViewById(R.id.share).performClick();
        // The second share comes within the delay and brings only the wait toast.
        assertEquals(main.getString(R.string.txt_share_time_delay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedUpEndsTheBoxBackgroundAppsOnceInTenSeconds() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.menu_fast_clean);
        // await gives the clean request up to 5 s; after it the box reports 310 MB in use.
        assertNotNull(AppRun.tv.await("http clean action=clean&qihu=false", 5000));
        assertEquals(310, AppRun.tv.memory);
        AppRun.tool(main, R.string.menu_fast_clean);
        // A second clean right away is turned down with the no-need toast.
        assertEquals(main.getString(R.string.txt_no_need_clean), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedBallCleansTheBoxAndFillsUpToItsFreedMemory() throws Exception {
        // The display's frames come every 16 ms of the clock: the ball animates without end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        AppRun.mode(main, R.string.dpad_touch);
        final View ball = main.findViewById(R.id.water_wave_ball);
        // 620 of 1024 MB in use: 39% free.
        AppRun.until("the heartbeat's level", 5000, () -> ReflectionHelpers.<Integer>getField(ball, "level") == 39);
        ball.performClick();
        assertNotNull(AppRun.tv.await("http clean action=clean&qihu=false", 5000));
        final View result = main.findViewById(R.id.img_clean_result);
        // 310 MB in use after the clean: 69% free; the ball drains and fills up to it.
        AppRun.until("the ball at the freed level", 10000,
                () -> ReflectionHelpers.<Integer>getField(ball, "level") == 69 && result.isShown());
    }

    @Test
    public void powerOffTurnsTheBoxOffAndSaysSo() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.menu_power_off);
        // The power-off confirmation is the latest alert; its positive button sends POWER over
        // UDP.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.boxReceived("udp key=POWER", 5000);
        toast(main, R.string.toast_power_off_success);
    }

    @Test
    public void tvSettingsOpenOnTheBox() throws Exception {
        MainActivity2 main = AppRun.start();
        // The app is added before the pick, so the box already has it when the app asks.
        AppRun.tv.add("com.android.settings", "Settings");
        AppRun.pickBox(main);
        openDrawer(main);
        main.findViewById(R.id.tv_settings).performClick();
        AppRun.boxReceived("opened com.android.settings", 5000);
        toast(main, R.string.toast_open_tv_settings);
    }

    @Test
    public void cleanCacheEmptiesTheBoxCache() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.clean_cache_title);
        assertNotNull(AppRun.tv.await("http clean_cache", 5000));
        toast(main, R.string.clean_cache_msg_success);
        assertEquals(0, AppRun.tv.cache);
        AppRun.frames(main);
        // After the success toast and a frame, the drawer, which opens at the right, is closed.
        assertFalse(main.drawerLayout.isDrawerOpen(android.view.Gravity.RIGHT));
    }

    @Test
    public void boxWithLittleSpaceBringsTheNoticeWhoseClearMemoryCleansItsCache() throws Exception {
        AppRun.wifi();
        AppRun.startStandIns();
        // Leaves 100 MB of cache space: 100L << 20 is 104,857,600 bytes, which the notice text
        // shows as 100.
        AppRun.tv.cache = AppRun.tv.totalCache - (100L << 20);
        MainActivity2 main = AppRun.launch();
        AppRun.pickBox(main);
        final ShadowNotificationManager notices = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        final String title = main.getString(R.string.space_notice_title);
        AppRun.until("the space notice", 10000, () -> notice(notices, title) != null);
        Notification notice = notice(notices, title);
        assertEquals(main.getString(R.string.space_notice_text, 100L), shadowOf(notice).getContentText());
        // The checks before the notice (one for each time the box became current) may each have
        // asked, and their asks may still be on their way: counted once the box has them all.
        int early = spaceAsks();

        // The notice's first action opens a main screen that cleans the box's cache.
        notice.actions[0].actionIntent.send();
        MainActivity2 cleaning = AppRun.follow(main, MainActivity2.class);
        toast(cleaning, R.string.clean_cache_msg_success);
        assertEquals(0, AppRun.tv.cache);
        // The main screen that opened for the notice checks again, 1 s after it was created, but
        // the box was asked within the interval, so it is not asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same count as before the action: no new getconfig during the second after the new screen
        // was created.
        assertEquals(early, spaceAsks());
    }

    /** The space asks (getconfig) that the box has received, once none of the app's requests is running. */
    static int spaceAsks() throws Exception {
        // The app's requests run on HttpClient2's client thread pool; a zero active count means
        // none is still on its way to the box.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpClient2.getInstance().client.getThreadPool();
        AppRun.until("the app's requests", 10000, () -> requests.getActiveCount() == 0);
        int asked = 0;
        for (String line : AppRun.tv.received()) {
            // Each line starting "http getconfig" is one ask.
            asked += line.startsWith("http getconfig") ? 1 : 0;
        }
        return asked;
    }

    static Notification notice(ShadowNotificationManager notices, String title) {
        for (Notification notice : notices.getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing, so notices
            // without a title are skipped.
            if (title.equals(String.valueOf(shadowOf(notice).getContentTitle()))) {
                return notice;
            }
        }
        // null when no notice has that title, which the polling caller reads as not yet.
        return null;
    }

    @Test
    public void screenshotShowsWhatTheBoxDrew() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.screenshot_title);
        ScreenshotActivity screenshot = (ScreenshotActivity) AppRun.follow(main);
        final ImageView screen = screenshot.screenView;
        // Polled until the view's drawable is a bitmap, since the picture arrives from the box.
        AppRun.until("the screenshot", 10000, () -> screen.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) screen.getDrawable()).getBitmap();
        assertEquals(640, picture.getWidth());
        // The box's picture is 640 wide, and its top-left pixel has the colour the box drew.
        assertEquals(0xFF202840, picture.getPixel(0, 0));
    }

    @Test
    public void fileManagerIsInstalledOnTheBoxThenOpened() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.drawer_menu_file_manager);
        toast(main, R.string.txt_install_file_manager_on_tv);
        // First use: the package is not on the box, so it is installed and the install toast
        // shows.
        assertTrue(AppRun.tv.packages().contains("com.xiaobaifile.tv"));
        AppRun.tool(main, R.string.drawer_menu_file_manager);
        // Second use finds it installed and opens it, making it the box's foreground app.
        toast(main, R.string.txt_open_file_manager_on_tv);
        assertEquals("com.xiaobaifile.tv", AppRun.tv.foreground);
    }

    @Test
    public void childLockTimerReachesTheBox() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.child_lock_title);
        AlertDialog timers = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the timer list asks for timer=60, which the box then holds as its child lock.
        shadowOf(timers).clickOnItem(1);
        assertNotNull(AppRun.tv.await("http childlock action=childlock&timer=60", 5000));
        toast(main, R.string.toast_child_lock_success);
        assertEquals(60, AppRun.tv.childLock);
    }

    @Test
    public void uninstallAndGamePadToolsOpenTheirScreens() throws Exception {
        MainActivity2 main = boxPicked();
        AppRun.tool(main, R.string.ic_app_uninstall);
        assertEquals(AppUninstallActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRun.tool(main, R.string.txt_gamepad);
        assertEquals(GamePadModeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOpenedOnABoxThatWentOffSaysItFailed() throws Exception {
        MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        final GridView apps = (GridView) main.findViewById(R.id.app_grid);
        AppRun.until("the TV's apps", 10000, () -> apps.isShown() && apps.getChildCount() > 1);
        // The box is stopped after its apps are listed, so opening one fails.
        AppRun.tv.stop();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        toast(main, R.string.open_failure);
    }

    /** How many dialogs shown so far carried this title. */
    static int shown(String title) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(R.id.tv_title);
            // Dialogs without a tv_title view are skipped; contentEquals compares the title with
            // the view's CharSequence text.
            n += view != null && title.contentEquals(view.getText()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void recommendationTutorialAndHelperUpdatePromptShowWhenTheirConditionsHold() throws Exception {
        // The online config asks helpers below version 200 (the box has 160) to update.
        f.onlineConfig.put("CHECK_SERVER_AUTO_UPDATE", "200");
        try {
            final MainActivity2 main = AppRun.start();
            // The recommendation dialog shows once at the first start.
            assertEquals(1, shown("Try Novaplay！"));
            AppRun.pickBox(main);
            Intent tutorial = shadowOf(main).getNextStartedActivity();
            assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
            // The tutorial started after the pick opens on its first picture.
            assertEquals(R.drawable.tutorial_main1, tutorial.getIntExtra("drawable", 0));
            AppRun.until("the update prompt", 5000, () -> shown(main.getString(R.string.livetv_server_outdated)) == 1);

            // Once a day: the next start the same day brings no recommendation.
            AppRun.launch();
            // Still one: a relaunch on the same day shows no new recommendation.
            assertEquals(1, shown("Try Novaplay！"));
        } finally {
            f.onlineConfig.clear();
        }
    }

    /**
     * The app's start with a box whose helper is quiet and that the scan finds on this port alone,
     * picked from the device list; then a tap on the tab.
     */
    static MainActivity2 scannedThenTab(int port, int name, int tab) throws Exception {
        TvBox box = new TvBox();
        // Only this port answers the scan, and with announcing off the app can find the box only
        // by scanning.
        box.scanPorts = new int[] {port};
        box.announces = false;
        MainActivity2 main = AppRun.start(box);
        DeviceFragmentActivity list = AppRun.deviceList(main);
        // The status image in the device list is tapped before the row is picked by its name
        // string.
        list.findViewById(R.id.device_find_status_img).performClick();
        AppRun.pickRow(list, main, main.getString(name));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        AppRun.frames(main);
        return main;
    }

    @Test
    public void xiaomiBoxGetsTheAutoInstallOfferInsteadOfOtherTabs() throws Exception {
        MainActivity2 main = scannedThenTab(6095, R.string.xiaomi_devices, 1);
        // The box found on 6095 gets the auto-install dialog once, and the pager stays on page 0
        // instead of moving to tab 1.
        assertEquals(1, shown(main.getString(R.string.mi_autoinstall_title)));
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void boxDrivenByItsMakersProtocolGetsTheProtocolNotice() throws Exception {
        MainActivity2 main = scannedThenTab(8001, R.string.protocol_box_name_konka, 2);
        // Tab 2 is refused for the box found on 8001: the pager stays on page 0 and the protocol
        // dialog shows instead.
        assertEquals(0, main.viewPager.getCurrentItem());
        ConfirmDialog notice = (ConfirmDialog) main.getSupportFragmentManager().findFragmentByTag("protocol_dialog");
        assertEquals(main.getString(R.string.protocol_dialog_title),
                ((TextView) notice.getDialog().findViewById(R.id.tv_title)).getText().toString());
        // Its OK button opens the device list.
        notice.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(DeviceFragmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

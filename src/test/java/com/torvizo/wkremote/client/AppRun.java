package com.torvizo.wkremote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.InputIpDialog;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.AppListLoader;
import com.torvizo.wkremote.client.event.loader.DownloadTask;
import com.torvizo.wkremote.client.event.loader.InstallCheckTask;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.event.loader.RemoteInfoProvider;
import com.torvizo.wkremote.client.event.loader.UninstallTask;
import com.torvizo.wkremote.client.lockscreen.LockScreenManager;
import com.torvizo.wkremote.client.notify.NotifyHelper;
import com.torvizo.wkremote.client.notify.SpaceNotifier;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;
import com.torvizo.wkremote.client.protocol.TvConnection;
import com.torvizo.wkremote.client.pushscreen.MediaThumbnailLoader;
import com.torvizo.wkremote.client.search.SearchHistoryStore;
import com.torvizo.wkremote.client.search.SearchPageData;
import com.torvizo.wkremote.client.video.VideoMenuManager;
import com.torvizo.wkremote.client.video.VideoUpdateChecker;
import com.torvizo.wkremote.client.video.control.ControlLauncher;
import com.torvizo.wkremote.client.video.control.DsmVideoControl;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.video.control.VideoControlRouter;
import com.torvizo.wkremote.client.video.control.VideoDetailFetcher;
import com.torvizo.wkremote.client.widget.guidepage.SplashActivity;

import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudServer;
import standin.tv.TvBox;

/**
 * Runs the app as a phone would, for the start command and the tests: the phone on Wi-Fi at a
 * loopback address, the stand-in servers in-process, the app launched from its launcher activity,
 * and the screens driven by clicks while the main looper and the display's frames go on.
 */
public final class AppRun {
    public static TvBox tv;
    public static CloudServer cloud;
    /**
     * The app's singletons that hold what a process holds (the current device, its controller,
     * the bus and its subscribers, ...): each launch empties them ({@link #newProcess()}),
     * since the test JVM keeps them from run to run.
     */
    private static final Class<?>[] SINGLETONS = {DeviceManager.class, ControllerManager.class,
            DeviceListStore.class, DeviceNameStore.class, InputIpDialog.class, EventBusHolder.class,
            AppListRepository.class, SearchHistoryStore.class, SearchPageData.class, RemoteClient.class,
            RemoteConfig.class, VideoMenuManager.class, VideoUpdateChecker.class, VersionChecker.class,
            ControlLauncher.class, DsmVideoControl.class, VideoControlManager.class, VideoControlRouter.class,
            VideoDetailFetcher.class, MediaThumbnailLoader.class, LockScreenManager.class, NotifyHelper.class,
            FloatDpadController.class, SpaceNotifier.class, RemoteInfoProvider.class};
    /**
     * The app's loaders that run one at a time by a static flag, which a new process has clear
     * ({@code running}; {@link PingRequest}'s open, cleared beside them, names its flag {@code requesting}).
     */
    private static final Class<?>[] LOADERS = {AppListLoader.class, UninstallTask.class, DownloadTask.class,
            InstallCheckTask.class};
    /**
     * Maps each activity `follow` opened to the controller that drives its lifecycle; `returnTo`
     * removes an entry when its activity finishes, and `newProcess` clears them all.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppRun() {
    }

    /** The phone's Wi-Fi: connected, at 127.0.0.1, so that discovery stays on this machine. */
    public static void wifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network is reported as available and connected, so the app's checks for a
        // Wi-Fi connection pass.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The connection info carries the loopback address, which the app sees as the phone's own
        // address.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /** Starts the TV box and the cloud stand-ins; {@link #stopStandIns()} ends them. */
    public static void startStandIns() throws Exception {
        // Unlike `start`, this neither fakes Wi-Fi nor launches the app.
        tv = new TvBox().start();
        cloud = new CloudServer().start();
    }

    /** Where each job's test begins: the phone on Wi-Fi, both stand-ins started, the app launched. */
    public static MainActivity2 start() throws Exception {
        return start(new TvBox());
    }

    /** As {@link #start()}, with this box, set up before it starts, as the TV box stand-in. */
    public static MainActivity2 start(TvBox box) throws Exception {
        wifi();
        tv = box.start();
        cloud = new CloudServer().start();
        return launch();
    }

    public static void stopStandIns() {
        if (tv != null) {
            tv.stop();
            tv = null;
        }
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /**
     * Launches the app from its launcher activity, walks the guide when it shows (first launch),
     * opens the main screen it starts and answers its start-up dialogs as a user going on would.
     */
    public static MainActivity2 launch() {
        return launch(false);
    }

    /** As {@link #launch()}; when print is set, prints the guide's last page, the dialogs and the taps. */
    public static MainActivity2 launch(boolean print) {
        // Static state is reset before any activity is built, so the launch never sees the
        // previous run's device, bus or running loaders.
        newProcess();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().visible().get();
        // A splash that is already finishing has skipped the guide and started the next screen by
        // itself.
        if (!splash.isFinishing()) {
            android.support.v4.view.ViewPager guide =
                    (android.support.v4.view.ViewPager) splash.findViewById(R.id.viewpager);
            // Jumping to the last page shows the start button; `frames` lets the page slide settle
            // before the click.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            frames(splash);
            if (print) {
                System.out.println("== " + splash.getClass().getSimpleName() + ": guide of "
                        + guide.getAdapter().getCount() + " pages, the last one");
                print(splash.getWindow().getDecorView());
                System.out.println("-> click guide_start");
            }
            splash.findViewById(R.id.guide_start).performClick();
        }
        // The splash must have started the main screen; otherwise `follow` fails, or the cast
        // does.
        MainActivity2 main = (MainActivity2) follow(splash);
        frames(main);
        if (print) {
            System.out.println("== " + main.getClass().getSimpleName());
        }
        answerDialogs(main, print);
        // The main screen searches for boxes when it resumes with none (WifiCheckTask), but finds
        // no broadcast address on loopback: the box answers here, as on a LAN, unless its helper
        // is quiet.
        if (tv != null && tv.announces) {
            tv.announce();
        }
        return main;
    }

    /** Empties the app's {@link #SINGLETONS} and clears its {@link #LOADERS}, as a new process of the app starts. */
    public static void newProcess() {
        // The process before ends with its threads. Its protocol detection, which would hold
        // AsyncTask's serial executor (shared by the tests) before the new one's: cancelled, and
        // a running TvConnection wait for a session, which counts an interrupt as one of its 11
        // one-second tries, ended.
        ControllerManager last = ReflectionHelpers.getStaticField(ControllerManager.class, "instance");
        // The task is read from the instance before the singletons are emptied below, since
        // nulling `instance` first would lose the reference.
        AsyncTask<?, ?, ?> detection = last == null ? null : ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(last, "detectTask");
        if (detection != null) {
            detection.cancel(true);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Interrupted repeatedly until its stack no longer shows the wait, since one interrupt
            // uses up only one try.
            while (waitsForSession(t)) {
                t.interrupt();
            }
            // Its UDP client (in this sandbox or another one), so that the new one binds the
            // phone's port, 12819, again.
            if (t.getClass().getName().equals(RemoteClient.class.getName() + "$ReceiveThread")) {
                // Closing the socket frees the port and makes a blocked receive throw; the flag is
                // cleared first, so the thread finds it off.
                ReflectionHelpers.setField(t, "running", false);
                ((DatagramSocket) ReflectionHelpers.getField(ReflectionHelpers.getField(t, "this$0"), "socket")).close();
            }
        }
        for (Class<?> singleton : SINGLETONS) {
            // Every listed class must hold a static field named `instance`; nulling it makes the
            // app build the singleton anew.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        for (Class<?> loader : LOADERS) {
            ReflectionHelpers.setStaticField(loader, "running", false);
        }
        ReflectionHelpers.setStaticField(PingRequest.class, "requesting", false);
        // Controllers of the previous process's activities are dropped along with it.
        controllers.clear();
    }

    private static boolean waitsForSession(Thread t) {
        // Scans the thread's whole stack, so a thread anywhere inside `waitForSession`, including
        // in calls made from it, counts.
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals(TvConnection.class.getName()) && e.getMethodName().equals("waitForSession")) {
                return true;
            }
        }
        return false;
    }

    /** Opens the activity that from started last, as the system would. */
    public static Activity follow(Activity from) {
        // `getNextStartedActivity` consumes the intent, so each started activity is followed at
        // most once; null means nothing was started since the last one taken.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            // The intent must name its component; the class is loaded by that name and must be an
            // `Activity`.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built and brought up to resumed and visible, as the system would show it; the
            // controller is kept for `back` and `returnTo`.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup().visible();
            controllers.put(controller.get(), controller);
            frames(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of an activity that follow opened, to pause or resume it as the system would. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        // Null for an activity `follow` did not open, or one already returned from.
        return controllers.get(activity);
    }

    /**
     * Opens the activity of this type that from starts, waiting for it, as the system would; the
     * activities started before it (a tutorial the main screen shows meanwhile) are passed over.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        until(type.getSimpleName(), 5000, () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Started intents for other classes ahead of the wanted one are consumed and dropped;
            // the wanted one is only peeked, so `follow(from)` below takes it.
            for (; next != null && !type.getName().equals(next.getComponent().getClassName());
                    next = shadowOf(from).peekNextStartedActivity()) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null;
        });
        return type.cast(follow(from));
    }

    /**
     * Presses back on an activity that follow opened; when that finishes it, the activity is
     * destroyed and its result goes to the activity from, as the system would do.
     */
    public static void back(Activity activity, Activity from) {
        // `onBackPressed` may finish the activity or only close something inside it; `returnTo`
        // acts only in the first case.
        activity.onBackPressed();
        returnTo(activity, from);
    }

    /**
     * When the activity that follow opened is finishing, destroys it and hands its result to the
     * activity from, as the system would do.
     */
    public static void returnTo(Activity activity, Activity from) {
        if (activity.isFinishing()) {
            // The activity must have come from `follow`: its controller is taken from the map, and
            // a missing one fails here.
            controllers.remove(activity).pause().stop().destroy();
            // Delivered against the activity's own intent, so `from` gets the result code and data
            // the activity set.
            shadowOf(from).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        // Frames run in both cases so that the screen underneath settles.
        frames(from);
    }

    /**
     * Picks the stand-in box as a user does: opens the device list from the main screen's title,
     * waits until the box is listed under its name (its announce lists it), taps its row and goes
     * back, and waits until the main screen shows it as the current device. Protocol detection
     * for it then goes on for about 11 s (22 s when it restarts) on AsyncTask's serial executor,
     * with the app's own UDP controller in place meanwhile, the one it keeps for this box.
     */
    public static void pickBox(MainActivity2 main) throws Exception {
        pickBox(main, false);
    }

    /** As {@link #pickBox(MainActivity2)}; when print is set, prints the device list and the tap. */
    public static void pickBox(MainActivity2 main, boolean print) throws Exception {
        DeviceFragmentActivity list = deviceList(main);
        if (print) {
            // When printing, the row must be listed first so the printed list shows it.
            listed(list, tv.name, 10000);
            System.out.println("== " + list.getClass().getSimpleName());
            print(list.getWindow().getDecorView());
            System.out.println("-> click the row of " + tv.name + ", then back");
        }
        pickRow(list, main, tv.name);
        final TextView title = (TextView) main.findViewById(R.id.title);
        until("the box current", 10000, () -> tv.name.equals(title.getText().toString())
                && DeviceManager.getInstance().getDeviceAddress() != null
                && TvBox.HOST.equals(DeviceManager.getInstance().getDeviceAddress().getHostAddress()));
    }

    /** Opens the device list from the main screen's title. */
    public static DeviceFragmentActivity deviceList(MainActivity2 main) {
        main.findViewById(R.id.left_icon_text).performClick();
        // The click must start the device list as the next activity, or the cast fails.
        return (DeviceFragmentActivity) follow(main);
    }

    /** Waits up to millis until the device list shows a row under this name; returns the row. */
    public static View listed(DeviceFragmentActivity list, String name, long millis) throws Exception {
        final ListView rows = (ListView) list.findViewById(R.id.device_list);
        // The row is looked up again after the wait, so the returned view is the one showing now.
        until(name + " listed", millis, () -> row(rows, name) != null);
        return row(rows, name);
    }

    /** Taps the device list's row under this name, once it is listed, and goes back to the main screen. */
    public static void pickRow(DeviceFragmentActivity list, MainActivity2 main, String name) throws Exception {
        listed(list, name, 10000).performClick();
        back(list, main);
    }

    /** Picks a mode of the remote tab from the action bar's mode popup. */
    public static void mode(MainActivity2 main, int title) {
        main.findViewById(R.id.menu_mode_select).performClick();
        // 50 ms of looper time lets the popup show and fill its list before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = main.getPopupMenu().popup.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by id, which here is the title's string resource id; every
            // matching row is clicked, with that id.
            if (list.getAdapter().getItemId(i) == title) {
                list.performItemClick(list.getChildAt(i), i, title);
            }
        }
        frames(main);
    }

    /**
     * Opens the device list from the main screen's title, taps scan and then the row the scan
     * lists under this name (a box typed by the port it answered on); returns the list, where
     * that row's set-up goes on.
     */
    public static DeviceFragmentActivity scanAndTap(MainActivity2 main, String name) throws Exception {
        DeviceFragmentActivity list = deviceList(main);
        // The status image starts a scan; the 30 s wait allows the scan to reach the box's port.
        list.findViewById(R.id.device_find_status_img).performClick();
        listed(list, name, 30000).performClick();
        return list;
    }

    /** The texts of the rows' TextViews with this id, in order; rows without one are skipped. */
    public static List<String> texts(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row without a view of this id gives null and is skipped, so the result can be
            // shorter than the row count.
            TextView text = (TextView) rows.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The device list's row showing this name, or null. */
    public static View row(ListView rows, String name) {
        // Only the list's current child views are searched, that is the rows laid out on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.device_item_name);
            // `contentEquals` compares the characters whatever the `CharSequence` type, so styled
            // text still matches.
            if (text != null && name.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Scrolls a pull-to-refresh list to its start or its end, pulls it by touch from there (down
     * from the start, up from the end) 600 pixels far, and lets it go.
     */
    public static void pull(Activity activity, PullToRefreshAdapterViewBase<?> list, boolean fromStart) {
        AbsListView rows = (AbsListView) list.getRefreshableView();
        frames(activity); // a layout still due (after a setSelection) would undo the scroll
        // Scrolls by a whole list height at a time until the list cannot move further in that
        // direction, reaching the very start or end.
        while (rows.canScrollList(fromStart ? -1 : 1)) {
            rows.scrollListBy(fromStart ? -rows.getHeight() : rows.getHeight());
        }
        frames(activity);
        float x = list.getWidth() / 2f;
        // One pixel inside the edge, so the first touch lands on the list.
        float y = fromStart ? 1 : list.getHeight() - 1;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // 30 moves of 20 px, 10 ms apart, make the 600 px pull; the release follows at 310 ms.
        for (int i = 1; i <= 30; i++) {
            y += fromStart ? 20 : -20;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 310, MotionEvent.ACTION_UP, x, y, 0));
        frames(activity);
    }

    /** Taps the drawer's tool button with this title, on whichever of the drawer's pages it is. */
    public static void tool(MainActivity2 main, int title) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.navigation_drawer).findViewById(R.id.viewpager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            frames(main);
            // `shown` requires the button to be on screen, so buttons on pages other than the
            // current one are passed over.
            View button = shown(pages, main.getString(title)::equals);
            if (button != null) {
                button.performClick();
                frames(main);
                return;
            }
        }
        throw new AssertionError("no tool " + main.getString(title));
    }

    /** The shown TextView under root whose text matches, or null. */
    public static TextView shown(View root, Predicate<String> match) {
        // Searches depth-first, a parent before its children, and returns the first match in that
        // order.
        if (root instanceof TextView && match.test(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // `getFragments` can give null when no fragment was ever added; callers get an empty list
        // instead.
        return list == null ? Collections.<Fragment>emptyList() : list;
    }

    /**
     * Dialogs the screen shows: each is answered with its second button, which goes on in the app
     * (past the genuine-copy warning, or declining an offer). When print is set, each is printed.
     */
    public static void answerDialogs(Activity activity, boolean print) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        for (Fragment f : fragments((FragmentActivity) activity)) {
            // Only dialogs that exist and are showing are answered; dismissed ones may stay in the
            // fragment list.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                if (print) {
                    System.out.println("-- dialog " + f.getTag());
                    print(dialog.getWindow().getDecorView());
                    System.out.println("-> click btn_cancel");
                }
                // Each answered dialog must have a `btn_cancel`, or the click fails on a null
                // view.
                dialog.findViewById(R.id.btn_cancel).performClick();
                frames(activity);
            }
        }
    }

    /** One second of the display's frames, so that page and drawer slides come to rest. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A view not yet laid out has size 0, which `createBitmap` refuses, so the bitmap is at
        // least 1 by 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // 20 steps of 50 ms: each step advances the looper clock and then draws the decor, because
        // some animations advance only when drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
    }

    /**
     * Lets the main looper and the app's threads run until the condition holds; fails after
     * millis.
     */
    public static void until(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The deadline counts real time, not the looper's clock.
        long end = System.currentTimeMillis() + millis;
        // The condition is checked first, so one already true returns without any idling; past the
        // deadline, the wait fails only on a further false check.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the main looper and the app's threads run until the TV box stand-in has received a
     * line that starts with prefix; returns the line, fails after millis.
     */
    public static String boxReceived(String prefix, long millis) throws Exception {
        until("the box to receive " + prefix, millis, () -> tv.await(prefix, 0) != null);
        // The line is asked for again to return it, with the same zero argument the wait used.
        return tv.await(prefix, 0);
    }

    /** Prints the text of every TextView on screen under the view, with its id name. */
    public static void print(View view) {
        // Skips views that are hidden or entirely off screen, along with their subtrees.
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + idName(view) + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            // An id with no resource entry throws, falling back to the class name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return view.getClass().getSimpleName();
        }
    }

    /**
     * Time of the last `ACTION_DOWN` sent by `touch`, shared by all views and gestures.
     */
    private static long downTime;

    /**
     * One touch event on the view at a point given as fractions of its size, as a finger gives
     * it now; a gesture's later events carry the time of its ACTION_DOWN.
     */
    public static void touch(View view, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Coordinates are fractions of the view's size: fx 0.5 on a 200-pixel-wide view gives x =
        // 100. Each event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, fx * view.getWidth(), fy * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A tap at a point given as fractions of the view's size; then what it posted runs (for 50 ms:
     * some screens animate without end).
     */
    public static void tap(View view, float fx, float fy) {
        touch(view, MotionEvent.ACTION_DOWN, fx, fy);
        touch(view, MotionEvent.ACTION_UP, fx, fy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger held for millis at a point given as fractions of the view's size, then lifted. */
    public static void hold(View view, float fx, float fy, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, fx, fy);
        // The looper clock moves by `millis` while the finger is down, so long-press timers due in
        // that span fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(view, MotionEvent.ACTION_UP, fx, fy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Unlike `frames`, there is no minimum size here: the decor must already be laid out with
        // a nonzero size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            // The quality argument has no effect for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot " + path + " " + v.getWidth() + "x" + v.getHeight());
    }
}

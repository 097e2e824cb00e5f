/*
 * Checks that every way the app's remote screens send keys reaches the test box in the app's UDP
 * format. start sets the display's frame clock, starts the app with a given TvBox and picks it;
 * tests then tap, swipe or hold views through AppRun's touch helpers and wait for each line the
 * box logs with expect. count, idle and swipe add exact-line counting and control of the main
 * looper's clock, which the gesture tests need to tell taps, double taps and holds apart. tearDown
 * stops everything after each test.
 */
package com.torvizo.wkremote.client.Control;

import static com.torvizo.wkremote.client.AppRun.hold;
import static com.torvizo.wkremote.client.AppRun.tap;
import static com.torvizo.wkremote.client.AppRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.TvInputActivity;
import com.torvizo.wkremote.client.lockscreen.ScreenLockControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.tv.TvBox;

/**
 * The remote tab's modes, from the app's start with the stand-in box picked: each mode's buttons
 * and gestures reach the box as the right keys over the app's own UDP protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /**
     * The app launched with the stand-in box picked. The display's frames come every 16 ms of the
     * clock, as on a phone, so that the touch modes' speed ball, which animates without end,
     * leaves the clock to the test.
     */
    static MainActivity2 start() throws Exception {
        return start(new TvBox());
    }

    /** As {@link #start()}, with this box, set up before it starts, as the TV box stand-in. */
    static MainActivity2 start(TvBox box) throws Exception {
        // Set before AppRun.start, so the app's frames follow this 16 ms schedule from the first
        // one.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity2 main = AppRun.start(box);
        AppRun.pickBox(main);
        return main;
    }

    static void expect(String line) throws Exception {
        // Each expected line gets up to 3 s to reach the box.
        AppRun.boxReceived(line, 3000);
    }

    @Test
    public void dpadPageSendsTheKeysOfItsButtons() throws Exception {
        MainActivity2 main = start();
        View navigator = main.findViewById(R.id.navigator);
        tap(navigator, 0.5f, 0.1f);
        expect("udp key=DPAD_UP");
        tap(navigator, 0.1f, 0.5f);
        expect("udp key=DPAD_LEFT");
        tap(navigator, 0.5f, 0.5f);
        expect("udp key=DPAD_CENTER");
        main.findViewById(R.id.home).performClick();
        expect("udp key=HOME");
        main.findViewById(R.id.volume_up).performClick();
        expect("udp key=VOLUME_UP");
    }

    /** How many lines the box received that are exactly line. */
    static int count(String line) {
        int n = 0;
        // Equality, not a prefix test: "udp key=DPAD_DOWN down" does not count as "udp
        // key=DPAD_DOWN", which lets tests tell a click from a press and release.
        for (String received : AppRun.tv.received()) {
            n += received.equals(line) ? 1 : 0;
        }
        return n;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis, running what falls due on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A quick swipe across the view from one point to another (fractions of its size). */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four moves at quarter steps, 10 ms apart: from x 0.8 to 0.1 the pointer passes 0.625,
        // 0.45, 0.275 and 0.1, so the swipe lasts 40 ms of clock.
        for (int i = 1; i <= 4; i++) {
            idle(10);
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // The 50 ms after the lift lets the pad act on the finished gesture before the test waits
        // for its key.
        idle(50);
    }

    @Test
    public void touchDpadTurnsGesturesIntoKeys() throws Exception {
        MainActivity2 main = start();
        AppRun.mode(main, R.string.dpad_touch);
        View pad = main.findViewById(R.id.touch_pad);
        // Right to left across the middle reads as DPAD_LEFT; the next swipe, top to bottom, reads
        // as DPAD_DOWN.
        swipe(pad, 0.8f, 0.5f, 0.1f, 0.5f);
        expect("udp key=DPAD_LEFT");
        swipe(pad, 0.5f, 0.2f, 0.5f, 0.9f);
        expect("udp key=DPAD_DOWN");
        tap(pad, 0.5f, 0.5f);
        // A lone tap is expected after 400 ms of clock, while two taps 100 ms apart must come out
        // as BACK, so the pad tells them apart by the time between them.
        idle(400);
        expect("udp key=DPAD_CENTER");
        tap(pad, 0.5f, 0.5f);
        idle(100);
        tap(pad, 0.5f, 0.5f);
        expect("udp key=BACK");
        // Held for 1 s, the press becomes MENU.
        hold(pad, 0.5f, 0.5f, 1000);
        expect("udp key=MENU");
        main.findViewById(R.id.volume_down).performClick();
        expect("udp key=VOLUME_DOWN");
    }

    @Test
    public void touchMouseMovesThePointerAndClicks() throws Exception {
        MainActivity2 main = start();
        AppRun.mode(main, R.string.touch_mouse);
        View pad = main.findViewById(R.id.touch_pad);
        swipe(pad, 0.2f, 0.2f, 0.6f, 0.7f);
        expect("udp pointer x=");
        tap(pad, 0.5f, 0.5f);
        expect("udp key=DPAD_CENTER");
    }

    @Test
    public void keyboardModeSendsTaggedKeysAndHeldNavigatorKeys() throws Exception {
        MainActivity2 main = start();
        AppRun.mode(main, R.string.keyboard_control);
        main.findViewById(R.id.dpad).findViewWithTag("8").performClick();
        expect("udp key=1");
        main.findViewById(R.id.back).performClick();
        expect("udp key=BACK");
        View navigator = main.findViewById(R.id.keyborad_navigator);
        // (0.9, 0.5) is the navigator's right edge.
        tap(navigator, 0.9f, 0.5f);
        expect("udp key=DPAD_RIGHT");
        // Held, the key goes down and up on the box (helper 111 and later): no click follows.
        hold(navigator, 0.5f, 0.9f, 1000);
        expect("udp key=DPAD_DOWN up");
        // Real time, not looper time, gives any further line from the hold time to reach the box
        // before the counts.
        Thread.sleep(300);
        // Exactly one RIGHT from the tap, one DOWN press with its release, and no plain DOWN: the
        // held key was not also sent as a click.
        assertEquals(1, count("udp key=DPAD_RIGHT"));
        assertEquals(1, count("udp key=DPAD_DOWN down"));
        assertEquals(0, count("udp key=DPAD_DOWN"));
    }

    @Test
    public void aHelperBefore111GetsAHeldKeyOncePerPress() throws Exception {
        TvBox box = new TvBox();
        // Version 110 is below 111, so the box takes no press and release lines.
        box.version = 110;
        MainActivity2 main = start(box);
        AppRun.mode(main, R.string.keyboard_control);
        hold(main.findViewById(R.id.keyborad_navigator), 0.5f, 0.9f, 1000);
        expect("udp key=DPAD_DOWN");
        // BACK is sent after the hold, so waiting for it gives the held key's lines time to arrive
        // before they are counted.
        main.findViewById(R.id.back).performClick();
        expect("udp key=BACK");
        assertEquals(1, count("udp key=DPAD_DOWN"));
        assertEquals(0, count("udp key=DPAD_DOWN down") + count("udp key=DPAD_DOWN up"));
    }

    @Test
    public void floatingDpadOverTheOtherTabsSendsKeys() throws Exception {
        MainActivity2 main = start();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.frames(main);
        main.findViewById(R.id.float_dpad_icon).performClick();
        AppRun.frames(main);
        View navigator = main.findViewById(R.id.float_dpad_navigator);
        tap(navigator, 0.5f, 0.5f);
        expect("udp key=DPAD_CENTER");
        hold(navigator, 0.1f, 0.5f, 1000);
        // A hold on the left edge ends with the key's release line.
        expect("udp key=DPAD_LEFT up");
        main.findViewById(R.id.float_dpad_close).performClick();
        // Closing the pad leaves its icon in place.
        assertNotNull(main.findViewById(R.id.float_dpad_icon));
    }

    @Test
    public void gamePadFromTheDrawerSendsItsButtons() throws Exception {
        MainActivity2 main = start();
        main.findViewById(R.id.menu_open_drawer).performClick();
        AppRun.frames(main);
        AppRun.tool(main, R.string.txt_gamepad);
        Activity pad = AppRun.follow(main, GamePadModeActivity.class);
        View view = pad.findViewById(R.id.gamepad_view);
        // Positions are fractions of the pad view: the lower right gives BUTTON_A as press then
        // release, the upper left DPAD_UP, and the top right corner closes the screen.
        tap(view, 0.82f, 0.78f);
        expect("udp key=BUTTON_A down");
        expect("udp key=BUTTON_A up");
        tap(view, 0.18f, 0.38f);
        expect("udp key=DPAD_UP up");
        tap(view, 0.92f, 0.16f);
        assertEquals(true, pad.isFinishing());
    }

    @Test
    public void textTheBoxAsksForIsTypedOnThePhoneAndSent() throws Exception {
        MainActivity2 main = start();
        // A message from the box with this code and no body makes the app open TvInputActivity.
        AppRun.tv.send(2104, AppRun.tv.version, 0, null);
        Activity input = AppRun.follow(main, TvInputActivity.class);
        ((TextView) input.findViewById(R.id.tv_input_text)).setText("hello 42");
        input.findViewById(R.id.tv_input_send).performClick();
        expect("udp text=hello 42");
        assertEquals(true, input.isFinishing());
    }

    @Test
    public void lockScreenRemoteSendsKeys() throws Exception {
        MainActivity2 main = start();
        // Turning the screen off is what brings up ScreenLockControl.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lock = AppRun.follow(main, ScreenLockControl.class);
        // (0.5, 0.9) is the navigator's bottom, so DPAD_DOWN.
        tap(lock.findViewById(R.id.navigator), 0.5f, 0.9f);
        expect("udp key=DPAD_DOWN");
        lock.findViewById(R.id.screen_lock_dapd_back).performClick();
        expect("udp key=BACK");
        lock.findViewById(R.id.volume_down).performClick();
        expect("udp key=VOLUME_DOWN");
    }

    @Test
    public void notificationRemoteSendsKeys() throws Exception {
        MainActivity2 main = start();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first posted notification's layout is inflated into a throwaway parent so its
        // buttons can be clicked.
        View bar = notification.contentView.apply(main, new FrameLayout(main));
        bar.findViewById(R.id.notify_right).performClick();
        // Runs what the click posted on the main looper before the wait for the key.
        idle(50);
        expect("udp key=DPAD_RIGHT");
        bar.findViewById(R.id.notify_volume_up).performClick();
        idle(50);
        expect("udp key=VOLUME_UP");
    }
}

/*
 * Drives a touch-pad screen in three ways: finger drags move a cursor on the remote device, taps
 * send a click, and side buttons send keys. Raw touches on the pad go to a GestureDetectorCompat,
 * and its TouchGestureListener turns scrolls into sendMotion calls scaled by the phone's screen
 * size. It also swaps the on-screen cursor drawable between normal and pressed. The buttons share
 * one TouchMouseClickListener, which reads the resumed flag. Between onResume and onPause the
 * fragment is registered on the Otto bus, and heartbeat and memory events update the speed-ball
 * widget and the AppListRepository cache.
 */
package com.torvizo.wkremote.client.Control;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvizo.common.data.HeartBeatData;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.control.RemoteController;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.type.IntRange;
import com.torvizo.wkremote.client.widget.SpeedBallController;
import com.torvizo.wkremote.client.widget.WaveBallView;

/**
 * Touch-pad screen: drags move the remote cursor, taps click, and buttons send keys through
 * TouchMouseClickListener.
 */
public final class TouchMouseFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Read by TouchMouseClickListener; true only between onResume and onPause.
     */
    boolean resumed = false;
    /**
     * The two cursor images are loaded in onCreateView: the pressed one is shown on onShowPress,
     * and the normal one returns on the next tap or scroll.
     */
    private Drawable cursorDrawable;
    private Drawable pressedCursorDrawable;
    private GestureDetectorCompat gestureDetector;
    private TouchPadView touchPad;
    /**
     * Read once in onCreate from the display metrics; onScroll divides pixel distances by these
     * values to get fractions of the screen.
     */
    private int screenWidth;
    private int screenHeight;
    private SpeedBallController speedball;
    /**
     * Last heartbeat received; onPause writes it back to the repository cache, so that write
     * stores null if no heartbeat has arrived yet.
     */
    private HeartBeatData heartBeat;
    private View speedballBottom;
    private View speedballOff;
    private View homeButton;
    private WaveBallView waveBallView;

    /**
     * A single listener instance serves every button, and it dispatches on view id.
     */
    private View.OnClickListener clickListener = new TouchMouseClickListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The byte argument is ignored; that constructor only delegates to the no-arg one.
        gestureDetector = new GestureDetectorCompat(activity, new TouchGestureListener((byte) 0));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_touchpad, container, false);
        touchPad = (TouchPadView) root.findViewById(R.id.touch_pad);
        // Making the pad clickable lets it consume ACTION_DOWN, so the rest of each gesture still
        // reaches onTouch and the gesture detector.
        touchPad.setClickable(true);
        touchPad.setOnTouchListener(this);
        cursorDrawable = getResources().getDrawable(R.drawable.cursor_mouse);
        pressedCursorDrawable = getResources().getDrawable(R.drawable.cursor_mouse_pressed);
        touchPad.setCursorDrawable(cursorDrawable);
        homeButton = root.findViewById(R.id.home);
        homeButton.setOnClickListener(clickListener);

        // Each of these ids must exist in fragment_touchpad, or findViewById returns null and
        // setOnClickListener throws.
        bindClickListener(root, R.id.volume_up);
        bindClickListener(root, R.id.volume_down);
        bindClickListener(root, R.id.menu);
        bindClickListener(root, R.id.voice_normal_new);
        bindClickListener(root, R.id.back_normal_new);
        bindClickListener(root, R.id.fl_back_normal);
        bindClickListener(root, R.id.btn_no_speedball_voice);
        bindClickListener(root, R.id.btn_no_speedball_back);

        speedballBottom = root.findViewById(R.id.include_bottom_speedball);
        speedballOff = root.findViewById(R.id.ll_speedball_off);
        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.mode_speedball);
        speedball = new SpeedBallController();
        speedball.init(getActivity(), frameLayout);
        // waveBallView keeps pointing at the controller's ball even after onDestroyView nulls
        // speedball, because onResume and onPause need it for the sensor calls.
        waveBallView = speedball.waveBall;
        return root;
    }

    private void bindClickListener(View root, int id) {
        root.findViewById(id).setOnClickListener(clickListener);
    }

    @com.squareup.otto.Subscribe
    public final void onMemoryCleanEventArrived(IntRange range) {
        // Nothing happens until some heartbeat has filled the shared cache; the event's max and
        // the cached totalMemory are then passed with mode 4.
        HeartBeatData cache = AppListRepository.getInstance().cache;
        if (cache != null) {
            int max = range.max;
            int level = cache.totalMemory;
            speedball.updateLevel(max, level, 4);
        }
    }

    @com.squareup.otto.Subscribe
    public final void onHeartBeat(HeartBeatData data) {
        heartBeat = data;
        // Each heartbeat is also published to the repository cache, so onMemoryCleanEventArrived
        // sees the latest totals.
        AppListRepository.getInstance().cache = heartBeat;
        speedball.updateLevel(heartBeat.memory, heartBeat.totalMemory, 2);
        speedball.hideResult();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        waveBallView.startSensor();
        // Bus registration is limited to the resumed period, so both @Subscribe handlers run only
        // while speedball is non-null and the view exists.
        EventBusHolder.getBus().register(this);

        if (speedballBottom != null && speedballOff != null) {
            // With switchspeedball defaulting to true, the bottom speed ball shows and the off
            // layout is hidden unless the pref is false; exactly one of the two is visible.
            boolean showSpeedball = PrefUtil.getBoolean(getActivity(), "switchspeedball", true);
            if (showSpeedball) {
                speedballBottom.setVisibility(View.VISIBLE);
                speedballOff.setVisibility(View.GONE);
            } else {
                speedballBottom.setVisibility(View.GONE);
                speedballOff.setVisibility(View.VISIBLE);
            }
        }
        if (homeButton != null) {
            RemoteControlFragment.updateHomeIcon(homeButton);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume; Otto rejects unregistering
        // an object that is not registered.
        resumed = false;
        waveBallView.stopSensor();
        EventBusHolder.getBus().unregister(this);
        AppListRepository.getInstance().cache = heartBeat;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        speedball = null;
        homeButton = null;
        speedballBottom = null;
        speedballOff = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // The result is ignored and false is returned, so the pad's own onTouchEvent still runs
        // and keeps it as the gesture target.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class TouchGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Zero only before this listener's first scroll, so just that first event is dropped;
         * after that, dt spans back to the previous scroll event, even one from an earlier
         * gesture.
         */
        private long lastScrollTime;

        private TouchGestureListener() {}

        TouchGestureListener(byte b) {
            this();
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
            // A long press fires no handler that resets this, so the pressed cursor stays until
            // the next tap or scroll.
            touchPad.setCursorDrawable(pressedCursorDrawable);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            touchPad.setCursorDrawable(cursorDrawable);
            ControllerManager manager = ControllerManager.getInstance();
            int button = RemoteController.MouseButton.LEFT;
            // Without an active controller, the tap only restores the cursor image and is still
            // reported as consumed.
            if (manager.controller != null) {
                manager.controller.click();
            }
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            touchPad.setCursorDrawable(cursorDrawable);
            // distanceX = e1.x - e2.x
            // distanceY = e1.y - e2.y

            long now = SystemClock.uptimeMillis();
            // Android reports distanceX and distanceY as how far the touch moved since the last
            // callback, in the opposite direction, so they are negated. For example, a 30 px drag
            // to the right on a 1080 px-wide screen gives distanceX = -30, so 30/1080/1.5 ≈ 0.0185
            // is sent. A 48 px drag down on a 1920 px-tall screen sends 0.025 vertically.
            if (lastScrollTime != 0) {
                long dt = now - lastScrollTime;
                ControllerManager manager = ControllerManager.getInstance();
                if (manager.controller != null) {
                    manager.controller.
                            sendMotion(-distanceX / screenWidth / 1.5f, -distanceY / screenHeight, (int) dt);
                }
            }
            // Updated even when no controller is present, so the next dt still measures from this
            // event.
            lastScrollTime = now;
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {}

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }
    }
}

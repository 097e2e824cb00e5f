/*
 * Touch-pad remote mode. Gestures on the pad area become key presses: a fling gives a direction, a
 * single tap gives center, a double tap gives back and a long press gives menu, each shown by a
 * brief fading indicator. The bottom buttons share one TouchPadClickListener. Heartbeat and
 * memory-clean events update the speed ball's level, and the latest heartbeat is handed to
 * AppListRepository as its cache. Bus subscription and the wave ball sensor run only between
 * onResume and onPause, and view fields are cleared in onDestroyView.
 */
package com.torvizo.wkremote.client.Control;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvizo.common.data.HeartBeatData;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.type.IntRange;
import com.torvizo.wkremote.client.widget.SpeedBallController;
import com.torvizo.wkremote.client.widget.WaveBallView;

@SuppressWarnings("deprecation")
public final class TouchPadFragment extends BaseFragment implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * True only between onResume and onPause.
     */
    boolean isResumed;

    private ImageView guestureIndicator;

    private GestureDetectorCompat gestureDetector;

    private SpeedBallController speedBallController;
    private WaveBallView waveBallView;

    private View.OnClickListener buttonClickListener;

    /**
     * Most recent heartbeat. onPause copies it into the shared cache, which receives null if none
     * has arrived since this fragment was created.
     */
    private HeartBeatData lastHeartBeat;

    private View homeButton;

    /**
     * The speed ball and its switched-off replacement; onResume shows exactly one of them based on
     * "switchspeedball".
     */
    private View speedBallView;
    private View speedBallOffView;

    public TouchPadFragment() {
        // One listener instance is bound to the home button and to every bindClick target.
        buttonClickListener = new TouchPadClickListener(this);
    }

    // only shown while the fragment is resumed
    void showDialogIfResumed() {
        if (isResumed) {
            getActivity();
            getActivity().getSupportFragmentManager();
            ClickStats.init();
        }
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        // Paired with stopSensor in onPause. waveBallView is set in onCreateView, so this assumes
        // the view was created.
        waveBallView.startSensor();
        EventBusHolder.getBus().register(this);

        // The null checks cover a resume without a view. The preference defaults to showing the
        // speed ball.
        if (speedBallView != null && speedBallOffView != null) {
            if (PrefUtil.getBoolean(getActivity(), "switchspeedball", true)) {
                speedBallView.setVisibility(View.VISIBLE);
                speedBallOffView.setVisibility(View.GONE);
            } else {
                speedBallView.setVisibility(View.GONE);
                speedBallOffView.setVisibility(View.VISIBLE);
            }
        }

        if (homeButton != null) {
            RemoteControlFragment.updateHomeIcon(homeButton);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
        waveBallView.stopSensor();
        EventBusHolder.getBus().unregister(this);
        AppListRepository.getInstance().cache = lastHeartBeat;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        speedBallController = null;
        homeButton = null;
        speedBallView = null;
        speedBallOffView = null;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_MENU);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the displacement between the down event and the final event decides the direction;
        // velocity is ignored. The larger axis must exceed 120 pixels: dx -200 and dy 50 gives
        // left, dx 30 and dy 100 sends nothing, and equal axes take the vertical branch.
        float offsetx = e2.getX() - e1.getX();
        float offsety = e2.getY() - e1.getY();
        float offabsx = Math.abs(offsetx);
        float offabsy = Math.abs(offsety);
        float offabs = offabsx > offabsy ? offabsx : offabsy;
        if (offabs > 120) {
            if (offabsx > offabsy) {
                if (offsetx < 0) {
                    showIndicator(R.drawable.indicator_left);
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_LEFT);
                } else {
                    showIndicator(R.drawable.indicator_right);
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            } else {
                if (offsety < 0) {
                    showIndicator(R.drawable.indicator_up);
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_UP);
                } else {
                    showIndicator(R.drawable.indicator_down);
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_DOWN);
                }
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Every event is fed to the detector, and false is returned so the view still handles the
        // event. setClickable(true) in onCreateView makes the view accept the down event, so the
        // rest of the gesture keeps arriving.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // With a double-tap listener set, confirmed single taps arrive only when no second tap
        // follows, so a double tap sends back without a center first.
        showIndicator(R.drawable.indicator_center);
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_DPAD_CENTER);
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        showIndicator(R.drawable.indicator_back);
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
        return false;
    }

    /**
     * Clearing first restarts the fade on rapid gestures. The icon fades from half opacity to
     * invisible over 500 ms, and fillAfter keeps it invisible afterwards.
     */
    private void showIndicator(int icon) {
        guestureIndicator.setImageResource(icon);
        guestureIndicator.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        guestureIndicator.startAnimation(animation);
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment acts as both the gesture listener and the double-tap listener. The
        // detector is built before onCreateView, so onTouch can use it as soon as the pad is
        // bound.
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_touchpad, container, false);
        TouchPadView touchPadView = (TouchPadView) view.findViewById(R.id.touch_pad);
        guestureIndicator = (ImageView) view.findViewById(R.id.guesture_indicatior);

        touchPadView.setOnTouchListener(this);
        touchPadView.setClickable(true);

        homeButton = view.findViewById(R.id.home);
        homeButton.setOnClickListener(buttonClickListener);
        bindClick(view, R.id.volume_up);
        bindClick(view, R.id.volume_down);
        bindClick(view, R.id.menu);

        bindClick(view, R.id.voice_normal_new);
        bindClick(view, R.id.back_normal_new);

        bindClick(view, R.id.fl_back_normal);

        bindClick(view, R.id.btn_no_speedball_voice);
        bindClick(view, R.id.btn_no_speedball_back);

        speedBallView = view.findViewById(R.id.include_bottom_speedball);
        speedBallOffView = view.findViewById(R.id.ll_speedball_off);

        FrameLayout speedballHolder = (FrameLayout) view.findViewById(R.id.mode_speedball);



        // The controller fills the holder and exposes waveBall, which the sensor calls in onResume
        // and onPause use.
        speedBallController = new SpeedBallController();
        speedBallController.init(getActivity(), speedballHolder);
        waveBallView = speedBallController.waveBall;
        return view;
    }

    private void bindClick(View view, int id) {
        view.findViewById(id).setOnClickListener(buttonClickListener);
    }

    /**
     * Uses the event's max as the level and the total memory from the cached heartbeat; when the
     * cache is empty, nothing updates.
     */
    @com.squareup.otto.Subscribe
    public void onMemoryCleanEventArrived(IntRange intRange) {
        HeartBeatData data = AppListRepository.getInstance().cache;
        if (data != null) {
            speedBallController.updateLevel(intRange.max, data.totalMemory, 4);
        }
    }

    @com.squareup.otto.Subscribe
    public final void onHeartBeat(HeartBeatData data) {
        // Stored in both the field and the shared cache, so memory-clean events and onPause see
        // the newest figures.
        lastHeartBeat = data;

        AppListRepository.getInstance().cache = data;

        speedBallController.updateLevel(data.memory, data.totalMemory, 2);

        speedBallController.hideResult();
    }
}

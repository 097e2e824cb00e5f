/*
 * Keyboard-mode remote screen. Every tagged ImageButton in the inflated layout sends the integer
 * in its tag as a key and repeats while held. Home, volume, menu and back go to
 * KeyboardKeysClickListener instead. The navigation pad gets NavigatorClickListener for taps and
 * this fragment as its press listener, which sends firmware key events with type 1 on press and
 * type 2 on release. The handler and LongPressRunnable are created in onCreate, so they exist
 * before any long click.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.BaseFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;

/**
 * 键盘输入模式界面
 */
public final class KeyboardInputFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, MultiNavigationButton.PressListener {

    private Handler handler;
    private LongPressRunnable longPressRunnable;

    /**
     * Delay in milliseconds before the first repeat; later repeats use half of it, so a held key
     * fires 1000 ms, 1500 ms, 2000 ms and so on after the long click is reported.
     */
    private int longPressDelay = 1000;
    private ImageButton homeButton;
    private View.OnClickListener homeClickListener = new KeyboardKeysClickListener(this);
    /**
     * Created lazily on first use; NavigatorClickListener also fills and reads this field.
     */
    Vibrator vibrator;
    private View.OnClickListener navigatorClickListener = new NavigatorClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboardmodel, container, false);
        MultiNavigationButton keyboradNavigator = (MultiNavigationButton) view.findViewById(R.id.keyborad_navigator);
        keyboradNavigator.setOnClickListener(navigatorClickListener);
        keyboradNavigator.setOnLongLongClickListener(this);
        bindClickListeners(view);
        return view;
    }

    /**
     * Walks the view tree depth first. A MultiNavigationButton is neither descended into nor bound
     * here, because onCreateView gives it its own listeners.
     */
    private void bindClickListeners(View view) {
        if (view instanceof ViewGroup && !(view instanceof MultiNavigationButton)) {
            ViewGroup grp = (ViewGroup) view;
            for (int i = 0; i < grp.getChildCount(); i++) {
                bindClickListeners(grp.getChildAt(i));
            }
        }
        if (view instanceof ImageButton && !(view instanceof MultiNavigationButton)) {
            // Home, volume, menu and back go to KeyboardKeysClickListener without long press repeat;
            // every other ImageButton sends the key code from its tag.
            if (view.getId() != R.id.home) {
                if (view.getId() != R.id.volume_up
                        && view.getId() != R.id.volume_down
                        && view.getId() != R.id.menu
                        && view.getId() != R.id.back) {
                    ImageButton button = (ImageButton) view;
                    button.setOnClickListener(this);
                    button.setOnLongClickListener(this);
                } else {
                    ImageButton button = (ImageButton) view;
                    button.setOnClickListener(homeClickListener);
                }
            } else {
                // Kept so that onResume can pick the home icon for the connected device.
                homeButton = (ImageButton) view;
                homeButton.setOnClickListener(homeClickListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        longPressRunnable = new LongPressRunnable();
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a decimal integer key code. An empty tag sends nothing and skips
        // vibration.
        String tag = v.getTag().toString();
        if (!TextUtils.isEmpty(tag)) {
            int keycode = Integer.valueOf(tag);
            ControllerManager.getInstance().handleKey(keycode);
            if (PrefUtil.getBoolean(getActivity(), "shakeback", true)) {
                if (vibrator == null) {
                    vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(50);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // One runnable is shared, so a long press on a second button points it at that button.
        // Returning false leaves the long click unconsumed.
        longPressRunnable.pressedView = v;
        handler.postDelayed(longPressRunnable, longPressDelay);
        return false;
    }

    @Override
    public void onNavigatorDown(int buttonFlag) {
        switch (buttonFlag) {
            case 1:
                sendKey(KeyEvent.KEYCODE_DPAD_UP, 1);
                break;
            case 2:
                sendKey(KeyEvent.KEYCODE_DPAD_DOWN, 1);
                break;
            case 3:
                sendKey(KeyEvent.KEYCODE_DPAD_LEFT, 1);
                break;
            case 4:
                sendKey(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                break;
            case 5:
                sendKey(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                break;
        }
    }

    @Override
    public void onNavigatorUp(int buttonFlag) {
        switch (buttonFlag) {
            case 1:
                sendKey(KeyEvent.KEYCODE_DPAD_UP, 2);
                break;
            case 2:
                sendKey(KeyEvent.KEYCODE_DPAD_DOWN, 2);
                break;
            case 3:
                sendKey(KeyEvent.KEYCODE_DPAD_LEFT, 2);
                break;
            case 4:
                sendKey(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
                break;
            case 5:
                sendKey(KeyEvent.KEYCODE_DPAD_CENTER, 2);
                break;
        }
    }

    private static void sendKey(int keyCode, int type) {
        ControllerManager.getInstance().sendKeyForFirmware(keyCode, type);
    }

    public final class LongPressRunnable implements Runnable {

        View pressedView;

        @Override
        public void run() {
            // Repeats only while the view stays pressed. The first check after release ends the
            // chain because nothing is reposted.
            if (pressedView.isPressed()) {
                onClick(pressedView);
                handler.postDelayed(longPressRunnable, longPressDelay / 2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.f.a("KeyboardInputFragment");
        RemoteControlFragment.updateHomeIcon(homeButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.f.b("KeyboardInputFragment");
    }
}

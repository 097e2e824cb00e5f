/*
 * Remote pad that shows over the lock screen. The MultiNavigationButton sends direction and center
 * keys through this activity's onClick. The volume, back, home and menu buttons share one
 * HardKeyClickListener. Every key goes through sendKeyEvent, which vibrates if the preference
 * allows and then hands the code to ControllerManager. onResume refreshes the home button through
 * RemoteControlFragment, and onDestroy drops that reference so a later onResume skips the refresh.
 */
package com.torvizo.wkremote.client.lockscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.a.f;
import com.torvizo.wkremote.client.Control.MultiNavigationButton;
import com.torvizo.wkremote.client.Control.RemoteControlFragment;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.widget.SwipeBackActivity;

public class ScreenLockControl extends SwipeBackActivity implements View.OnClickListener {
    private View homeButton;
    private Vibrator vibrator;
    /**
     * One listener instance serves all five hardware-key buttons; it holds this activity so it can
     * call sendKeyEvent.
     */
    private View.OnClickListener hardKeyListener = new HardKeyClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two window flags let the screen appear over the keyguard and dismiss it; they are
        // added before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.screen_lock_page);
        MultiNavigationButton nav = (MultiNavigationButton) findViewById(R.id.navigator);
        nav.setOnClickListener(this);
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(hardKeyListener);
        bindKeyButton(R.id.volume_up);
        bindKeyButton(R.id.volume_down);
        bindKeyButton(R.id.screen_lock_dapd_back);
        bindKeyButton(R.id.menu);
        TextView back = (TextView) findViewById(R.id.screen_lock_back);
        ((AnimationDrawable) back.getCompoundDrawables()[0]).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeButton != null) {
            // Runs on every resume, not only at creation, so the home icon is redone each time the
            // screen comes back.
            RemoteControlFragment.updateHomeIcon(homeButton);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check in onResume depends on this being cleared.
        homeButton = null;
    }

    private void bindKeyButton(int id) {
        findViewById(id).setOnClickListener(hardKeyListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                sendKeyEvent(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.navigator:
                MultiNavigationButton nav = (MultiNavigationButton) v ;
                // Flags 1 to 5 map to up, down, left, right and center; any other flag sends
                // nothing and passes no label.
                switch (nav.getPressedFlag()) {
                    case 1:
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                        f.a(this, "screen_lock_dpad_up");
                        break;
                    case 2:
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                        f.a(this, "screen_lock_dpad_down");
                        break;
                    case 3:
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                        f.a(this, "screen_lock_dpad_left");
                        break;
                    case 4:
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                        f.a(this, "screen_lock_dpad_right");
                        break;
                    case 5:
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                        f.a(this, "screen_lock_dpad_center");
                        break;
                }
                break;
        }
    }

    /**
     * Package-visible so HardKeyClickListener can call it. The vibrator is looked up once and
     * cached, vibration errors are only logged, and the key is sent whatever the vibration
     * outcome. Unlike the hardware-key path, this does not check for a connected device first.
     */
    final void sendKeyEvent(int code) {
        if (PrefUtil.getBoolean(this, "shakeback", true)) {
            try {
                if (null == vibrator) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ControllerManager.getInstance().handleKey(code);
    }
}

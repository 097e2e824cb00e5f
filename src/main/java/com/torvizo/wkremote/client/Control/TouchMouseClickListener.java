/*
 * Handles clicks on the touch-mouse screen's buttons while a remote device is connected. Most
 * recognised button ids send a key code through ControllerManager and pass a per-button label to
 * f.a. The voice buttons instead open the parent fragment's voice dialog, and the home button can
 * also move the local activity to its fourth tab. After any click with a device present, even one
 * whose id matches no case, the phone vibrates for 50 ms unless the shakeback pref is false.
 */
package com.torvizo.wkremote.client.Control;

import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Same behaviour as TouchPadClickListener, but bound to TouchMouseFragment.
 */
final class TouchMouseClickListener implements View.OnClickListener {
    /**
     * Every branch reads the activity or parent fragment through this reference, so clicks assume
     * the fragment is still attached to its activity.
     */
    final TouchMouseFragment fragment;

    TouchMouseClickListener(TouchMouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RemoteClient.getInstance();
        // With no device, the click is dropped completely, and the vibration below is skipped too.
        if (RemoteClient.getDevice() != null) {
            switch (view.getId()) {
                case R.id.fl_back_normal:
                case R.id.back_normal_new:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
                    f.a(this.fragment.getActivity(), "dpad_back");
                    break;
                // Both voice ids require the fragment to sit inside a RemoteControlFragment; any
                // other parent makes the cast below throw ClassCastException.
                case R.id.voice_normal_new:
                case R.id.btn_no_speedball_voice:
                    ((RemoteControlFragment) this.fragment.getParentFragment()).showVoiceDialog();
                    if (this.fragment.resumed) {
                        this.fragment.getActivity().getSupportFragmentManager();
                        ClickStats.init();
                        break;
                    }
                    break;
                case R.id.home:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_HOME);
                    // The tab switch happens only when "intenttohome" is set.
                    if (PrefUtil.getBoolean(this.fragment.getActivity(), "intenttohome", false)) {
                        // This cast assumes the host is MainActivity2; a null activity passes the
                        // cast and is then caught by the null check.
                        MainActivity2 activity = (MainActivity2) this.fragment.getActivity();
                        if (activity != null) {
                            activity.selectFourthTab();
                        }
                    }
                    f.a(this.fragment.getActivity(), "dpad_home");
                    break;
                // This back id sends the key but skips the f.a call that the other two back ids
                // make.
                case R.id.btn_no_speedball_back:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
                    break;
                case R.id.menu:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_MENU);
                    f.a(this.fragment.getActivity(), "dpad_menu");
                    break;
                case R.id.volume_up:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_VOLUME_UP);
                    f.a(this.fragment.getActivity(), "dpad_volume_up");
                    break;
                case R.id.volume_down:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                    f.a(this.fragment.getActivity(), "dpad_volume_down");
                    break;
            }
            // shakeback defaults to true, so feedback is on until the pref is stored as false; an
            // exception from vibrate is caught and only printed.
            if (PrefUtil.getBoolean(this.fragment.getActivity(), "shakeback", true)) {
                Vibrator vibrator = (Vibrator) this.fragment.getActivity().getSystemService("vibrator");
                try {
                    vibrator.vibrate(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

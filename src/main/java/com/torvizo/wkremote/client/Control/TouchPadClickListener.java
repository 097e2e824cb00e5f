/*
 * Handles clicks on the touch-pad screen's buttons, but only while RemoteClient reports a
 * connected device. Back, home, menu and volume ids each send the matching key through
 * ControllerManager, and the voice ids open the voice dialog of the parent RemoteControlFragment.
 * Every click that gets past the device check then gives a 50 ms vibration when the shakeback pref
 * allows it, including ids that match no case.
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

final class TouchPadClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, the parent fragment and the isResumed flag; clicks assume it is
     * attached to its activity.
     */
    final TouchPadFragment fragment;

    TouchPadClickListener(TouchPadFragment touchPadFragment) {
        this.fragment = touchPadFragment;
    }

    @Override
    // android.view.View.OnClickListener
    public final void onClick(View view) {
        RemoteClient.getInstance();
        // Clicks made while no device is connected send nothing and give no vibration.
        if (RemoteClient.getDevice() != null) {
            switch (view.getId()) {
                case R.id.fl_back_normal:
                case R.id.back_normal_new:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_BACK);
                    f.a(this.fragment.getActivity(), "dpad_back");
                    break;
                // The cast below throws ClassCastException unless the fragment is nested in a
                // RemoteControlFragment.
                case R.id.voice_normal_new:
                case R.id.btn_no_speedball_voice:
                    ((RemoteControlFragment) this.fragment.getParentFragment()).showVoiceDialog();
                    if (this.fragment.isResumed) {
                        this.fragment.getActivity().getSupportFragmentManager();
                        ClickStats.init();
                        break;
                    }
                    break;
                case R.id.home:
                    ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_HOME);
                    // The "intenttohome" pref, off by default, also switches the local app to its
                    // fourth tab.
                    if (PrefUtil.getBoolean(this.fragment.getActivity(), "intenttohome", false)) {
                        // This assumes the host activity is MainActivity2; a detached fragment
                        // gives null, which the cast accepts and the check then skips.
                        MainActivity2 activity = (MainActivity2) this.fragment.getActivity();
                        if (activity != null) {
                            activity.selectFourthTab();
                        }
                    }
                    f.a(this.fragment.getActivity(), "dpad_home");
                    break;
                // This back id alone sends the key without the f.a call.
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
            // The pref default is true, so vibration stays on unless shakeback is saved as false;
            // an exception from vibrate is printed and the click still completes.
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

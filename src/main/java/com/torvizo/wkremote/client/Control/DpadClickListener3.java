package com.torvizo.wkremote.client.Control;

import android.os.Vibrator;
import android.view.View;

import com.umeng.a.f;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Click handler for the touch-pad fragment's buttons; each press sends an Android key code to the
 * connected device and logs an analytics event.
 */
final class DpadClickListener3 implements View.OnClickListener {
    final TouchPadFragment fragment;

    DpadClickListener3(TouchPadFragment touchPadFragment) {
        this.fragment = touchPadFragment;
    }

    @Override
    // android.view.View.OnClickListener
    public final void onClick(View view) {
        RemoteClient.getInstance();
        // With no connected device the click does nothing at all: no key is sent and there is no
        // vibration.
        if (RemoteClient.getDevice() != null) {
            switch (view.getId()) {
                case R.id.fl_back_normal:
                case R.id.back_normal_new:
                    // 4 is KEYCODE_BACK; both back buttons share it and one "dpad_back" event.
                    ControllerManager.getInstance().handleKey(4);
                    f.a(this.fragment.getActivity(), "dpad_back");
                    break;
                case R.id.voice_normal_new:
                case R.id.btn_no_speedball_voice:
                    TouchPadFragment touchPadFragment2 = this.fragment;
                    ((RemoteControlFragment) touchPadFragment2.getParentFragment()).showVoiceDialog();
                    if (touchPadFragment2.isResumed) {
                        touchPadFragment2.getActivity();
                        touchPadFragment2.getActivity().getSupportFragmentManager();
                        ClickStats.init();
                        break;
                    }
                    break;
                case R.id.home:
                    ControllerManager.getInstance().handleKey(3);
                    // Android key code 3 is HOME; the "intenttohome" pref, off by default, also
                    // switches the local app to its fourth tab.
                    if (PrefUtil.getBoolean(this.fragment.getActivity(), "intenttohome", false)) {
                        MainActivity2 activity = (MainActivity2) this.fragment.getActivity();
                        // getActivity() returns null once the fragment is detached, so the tab
                        // switch is skipped then.
                        if (activity != null) {
                            activity.selectFourthTab();
                        }
                    }
                    f.a(this.fragment.getActivity(), "dpad_home");
                    break;
                case R.id.btn_no_speedball_back:
                    // Sends BACK like the other back buttons but logs no analytics event.
                    ControllerManager.getInstance().handleKey(4);
                    break;
                case R.id.menu:
                    // 82 is KEYCODE_MENU; 24 and 25 below are VOLUME_UP and VOLUME_DOWN.
                    ControllerManager.getInstance().handleKey(82);
                    f.a(this.fragment.getActivity(), "dpad_menu");
                    break;
                case R.id.volume_up:
                    ControllerManager.getInstance().handleKey(24);
                    f.a(this.fragment.getActivity(), "dpad_volume_up");
                    break;
                case R.id.volume_down:
                    ControllerManager.getInstance().handleKey(25);
                    f.a(this.fragment.getActivity(), "dpad_volume_down");
                    break;
            }
            // Haptic feedback runs for any click on a connected device, even an id the switch does
            // not handle; it is on unless "shakeback" is false.
            if (PrefUtil.getBoolean(this.fragment.getActivity(), "shakeback", true)) {
                Vibrator vibrator = (Vibrator) this.fragment.getActivity().getSystemService("vibrator");
                // A vibrate failure is only logged so that the key that was already sent still
                // counts.
                try {
                    vibrator.vibrate(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

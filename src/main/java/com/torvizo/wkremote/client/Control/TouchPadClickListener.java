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
 * Same behaviour as DpadClickListener3, but bound to TouchPadFragment2.
 */
final class TouchPadClickListener implements View.OnClickListener {
    final TouchPadFragment2 fragment;

    TouchPadClickListener(TouchPadFragment2 touchPadFragment) {
        this.fragment = touchPadFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RemoteClient.getInstance();
        // Without a connected device the whole click is ignored, including vibration.
        if (RemoteClient.getDevice() != null) {
            switch (view.getId()) {
                case R.id.fl_back_normal:
                case R.id.back_normal_new:
                    // Key code 4 is BACK.
                    ControllerManager.getInstance().handleKey(4);
                    f.a(this.fragment.getActivity(), "dpad_back");
                    break;
                case R.id.voice_normal_new:
                case R.id.btn_no_speedball_voice:
                    TouchPadFragment2 touchPadFragment2 = this.fragment;
                    ((RemoteControlFragment) touchPadFragment2.getParentFragment()).showVoiceDialog();
                    if (touchPadFragment2.resumed) {
                        touchPadFragment2.getActivity();
                        touchPadFragment2.getActivity().getSupportFragmentManager();
                        ClickStats.init();
                        break;
                    }
                    break;
                case R.id.home:
                    ControllerManager.getInstance().handleKey(3);
                    // Key code 3 is HOME; the tab switch happens only when "intenttohome" is set.
                    if (PrefUtil.getBoolean(this.fragment.getActivity(), "intenttohome", false)) {
                        MainActivity2 activity = (MainActivity2) this.fragment.getActivity();
                        // Null once the fragment is detached.
                        if (activity != null) {
                            activity.selectFourthTab();
                        }
                    }
                    f.a(this.fragment.getActivity(), "dpad_home");
                    break;
                case R.id.btn_no_speedball_back:
                    // BACK without an analytics event.
                    ControllerManager.getInstance().handleKey(4);
                    break;
                case R.id.menu:
                    // 82 is MENU; 24 and 25 are volume up and down.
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
            // Vibrates after every click while a device is connected, unless "shakeback" is false.
            if (PrefUtil.getBoolean(this.fragment.getActivity(), "shakeback", true)) {
                Vibrator vibrator = (Vibrator) this.fragment.getActivity().getSystemService("vibrator");
                // A failure to vibrate is only logged.
                try {
                    vibrator.vibrate(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Turns taps on the d-pad screen's buttons into key codes and hands them to ControllerManager,
 * with optional vibration as feedback. One click listener serves every button and tells them apart
 * by view id; the voice button is passed up to the parent remote fragment.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.BaseFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;

/**
 * D-pad mode, the remote's default: the round navigator sends the arrow or center key of the area
 * tapped, the buttons around it home, back, menu and volume.
 */
public final class DpadFragment extends BaseFragment implements View.OnClickListener {

    /** Key codes by MultiNavigationButton's pressed flag (1 up, 2 down, 3 left, 4 right, 5 center). */
    static final int[] NAVIGATOR_KEYS = {0, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER};

    /**
     * Kept so onResume can refresh the home icon each time the fragment comes back.
     */
    private View homeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dpad, container, false);
        homeButton = view.findViewById(R.id.home);
        int[] ids = {R.id.navigator, R.id.home, R.id.back, R.id.menu, R.id.volume_up, R.id.volume_down, R.id.voice_normal_new};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RemoteControlFragment.updateHomeIcon(homeButton);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The voice button needs this fragment to be a child of RemoteControlFragment, or the cast
        // fails.
        if (id == R.id.voice_normal_new) {
            ((RemoteControlFragment) getParentFragment()).showVoiceDialog();
            return;
        }
        int keyCode;
        if (id == R.id.navigator) {
            // Example: flag 4 gives KEYCODE_DPAD_RIGHT; flag 0 gives 0, which the check below
            // drops. The flag must be 0 to 5.
            keyCode = NAVIGATOR_KEYS[((MultiNavigationButton) v).getPressedFlag()];
        } else if (id == R.id.home) {
            keyCode = KeyEvent.KEYCODE_HOME;
        } else if (id == R.id.back) {
            keyCode = KeyEvent.KEYCODE_BACK;
        } else if (id == R.id.menu) {
            keyCode = KeyEvent.KEYCODE_MENU;
        } else if (id == R.id.volume_up) {
            keyCode = KeyEvent.KEYCODE_VOLUME_UP;
        } else {
            // Any other id is volume down, the last key button wired in onCreateView.
            keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
        }
        // Key 0 means no area was pressed: nothing is sent and the phone does not vibrate.
        if (keyCode == 0) {
            return;
        }
        ControllerManager.getInstance().handleKey(keyCode);
        // Vibration is on unless the shakeback preference is false, 50 ms per key.
        if (PrefUtil.getBoolean(getActivity(), "shakeback", true)) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }
}

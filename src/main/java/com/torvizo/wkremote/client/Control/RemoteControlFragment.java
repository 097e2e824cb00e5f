/*
 * Hosts the remote-control screen, which shows one of four child control fragments (d-pad, touch
 * d-pad, touch mouse or keyboard) in the R.id.dpad container. The choice is stored in default
 * SharedPreferences under "controlcurrentfragment". A mode is picked through onModeSelected from
 * the activity's popup menu or through options items; both paths end in switchFragment, and
 * getTitleRes reports the current mode. While resumed, this fragment is registered on the event
 * bus. While visible, it hands the activity its menu buttons and popup callback.
 */
package com.torvizo.wkremote.client.Control;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvizo.wkremote.client.Adb.miautoinstall.AutoInstallDialog;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.video.TrackedFragment;
import com.torvizo.wkremote.client.video.control.VideoControlManager;
import com.torvizo.wkremote.client.voice.VoiceDialog;
import com.torvizo.wkremote.client.widget.DropdownMenuHelper;

import java.lang.ref.WeakReference;

public final class RemoteControlFragment extends TrackedFragment implements View.OnClickListener, DropdownMenuHelper.MenuPopupCallback {

    /**
     * Each control fragment is held weakly and rebuilt when its reference is missing or cleared,
     * so switching back may reuse an earlier instance.
     */
    private WeakReference<Fragment> dpadFragmentRef;
    private WeakReference<Fragment> touchDpadFragmentRef;
    private WeakReference<Fragment> keyboardFragmentRef;
    private WeakReference<Fragment> touchMouseFragmentRef;

    /**
     * Mode codes are 0 for d-pad, 1 for touch d-pad, 4 for touch mouse and 5 for keyboard. Any
     * other code falls back to the d-pad fragment and the d-pad title.
     */
    private int currentFragmentMode = 0;

    private View indicatorView;

    private VoiceDialog voiceDialog = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote_control, container, false);

        // auto-install indicator
        indicatorView = rootView.findViewById(R.id.mi_indicator);
        indicatorView.setOnClickListener(this);

        // Starts from the stored mode, or 0 when none is stored; switchFragment writes the mode
        // back.
        currentFragmentMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("controlcurrentfragment", currentFragmentMode);
        // show the last used control mode, DpadFragment by default
        switchFragment(currentFragmentMode);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view is not held. Bus events stop in onPause, before this runs,
        // so onDeviceAdded does not reach the cleared field.
        indicatorView = null;
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
        // The pager marks its first page visible before the page is attached, when there is no
        // activity to give the menu to; the visible page takes it here.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        VideoControlManager.getInstance().resume();
        // The indicator is shown only when the connected device has an address and type 5; any
        // other state hides it.
        if (RemoteClient.getInstance().getDevice() != null && RemoteClient.getInstance().getDevice().address != null && RemoteClient.getInstance().getDevice().type == 5) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        // Unregistering before super.onPause stops onDeviceAdded from touching the view once
        // pausing starts.
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Returns the live d-pad fragment if its weak reference still holds one, otherwise creates a
     * new one. Used for mode 0 and for unknown modes.
     */
    private Fragment defaultFragment() {
        Fragment fragment;
        if (dpadFragmentRef != null && dpadFragmentRef.get() != null) {
            fragment = dpadFragmentRef.get();
        } else {
            dpadFragmentRef = new WeakReference<>(new DpadFragment());
            fragment = dpadFragmentRef.get();
        }
        return fragment;
    }

    private void switchFragment(int fragmentMode) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Unknown modes keep the d-pad tag. For example, mode 3 gives the tag "DpadFragment",
        // places a d-pad fragment and still stores 3, which getTitleRes reports as the d-pad
        // title.
        String tag = "DpadFragment";
        switch (fragmentMode) {
            case 0:
                tag = "DpadFragment";
                break;
            case 1:
                tag = "touchdpadfragment";
                break;
            case 4:
                tag = "touchmousecontrolfragment";
                break;
            case 5:
                tag = "KeyboardInputFragment";
                break;
        }
        // If a child with this tag already exists, no transaction is committed, but the mode is
        // still stored below.
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            Fragment fragmentInstance = null;
            switch (fragmentMode) {
                case 0:
                    fragmentInstance = defaultFragment();
                    break;
                case 1:
                    if (touchDpadFragmentRef != null && touchDpadFragmentRef.get() != null) {
                        fragmentInstance = touchDpadFragmentRef.get();
                    } else {
                        touchDpadFragmentRef = new WeakReference<Fragment>(new TouchPadFragment());
                        fragmentInstance = touchDpadFragmentRef.get();
                    }
                    break;
                case 4:
                    if (touchMouseFragmentRef != null && touchMouseFragmentRef.get() != null) {
                        fragmentInstance = touchMouseFragmentRef.get();
                    } else {
                        touchMouseFragmentRef = new WeakReference<Fragment>(new TouchMouseFragment());
                        fragmentInstance = touchMouseFragmentRef.get();
                    }
                    break;
                case 5:
                    if (keyboardFragmentRef != null && keyboardFragmentRef.get() != null) {
                        fragmentInstance = keyboardFragmentRef.get();
                    } else {
                        keyboardFragmentRef = new WeakReference<Fragment>(new KeyboardInputFragment());
                        fragmentInstance = keyboardFragmentRef.get();
                    }
                    break;
                default:
                    fragmentInstance = defaultFragment();
                    break;

            }
            // replace removes the fragments already in the container, so only one control fragment
            // is attached at a time.
            transaction.replace(R.id.dpad, fragmentInstance, tag);
            transaction.commit();
        }
        currentFragmentMode = fragmentMode;
        // apply writes asynchronously; the stored value is read back in the next onCreateView.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefEditor.putInt("controlcurrentfragment", fragmentMode);
        prefEditor.apply();
    }

    @Override
    public final void onClick(View v) {
        // Clicks do nothing without a connected device.
        if (RemoteClient.getInstance().getDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.mi_indicator:
                DeviceInfo info = RemoteClient.getInstance().getDevice();
                // Opens the auto-install dialog, passing the current device's host address and 5.
                new AutoInstallDialog(getActivity(), info.address.getHostAddress(), 5).show(getActivity().getSupportFragmentManager(), "choice");
                break;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The cast assumes the host is MainActivity2. getActivity is null before attach, which is
        // why onResume calls this method again.
        MainActivity2 activity = (MainActivity2) getActivity();
        if (isVisibleToUser) {
            // Update the dropdown menu
            if (activity != null) {
                activity.setMenuButtonsVisible(true);
                activity.setPopupMenuCallback(this);
            }
        } else {
            if (activity != null) {
                activity.setMenuButtonsVisible(false);
                activity.setPopupMenuCallback(null);
            }
        }
    }

    @Override
    public final String getPageName() {
        return "RemoteControlFragment";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are identified by string resource ids, which map to modes 0, 1, 4 and 5;
        // unmatched items go to the superclass.
        switch (item.getItemId()) {
            case R.string.dpad_control:
                switchFragment(0);
                return true;
            case R.string.dpad_touch:
                switchFragment(1);
                return true;
            case R.string.touch_mouse:
                switchFragment(4);
                return true;
            case R.string.keyboard_control:
                switchFragment(5);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onModeSelected(int mode) {
        // Uses the same mapping as onOptionsItemSelected, plus a toast naming the new mode.
        // Unknown ids change nothing.
        switch (mode) {
            case R.string.dpad_control:
                switchFragment(0);
                showToast(getString(R.string.SwitchDpadMode));
                break;
            case R.string.dpad_touch:
                switchFragment(1);
                showToast(getString(R.string.SwitchTouchDpadMode));
                break;
            case R.string.touch_mouse:
                switchFragment(4);
                showToast(getString(R.string.SwitchTouchMouseMode));
                break;
            case R.string.keyboard_control:
                switchFragment(5);
                showToast(getString(R.string.SwitchKeyboardMode));
                break;
            default:
                break;
        }
    }

    @Override
    public final int getTitleRes() {
        switch (currentFragmentMode) {
            case 0:
                return R.string.dpad_control;
            case 1:
                return R.string.dpad_touch;
            case 4:
                return R.string.touch_mouse;
            case 5:
                return R.string.keyboard_control;
            default:
                return R.string.dpad_control;
        }
    }

    @com.squareup.otto.Subscribe
    public final void onDeviceAdded(DeviceInfo deviceInfo) {
        DeviceInfo currentDevice = RemoteClient.getInstance().getDevice();
        // Hides the indicator when there is no current device or it is type 1, or when the current
        // device is type 5 and the added device is type 1. In every other case, visibility stays
        // as onResume set it.
        if (currentDevice == null || currentDevice.type == 1) {
            indicatorView.setVisibility(View.GONE);
        } else if (currentDevice.type == 5 && deviceInfo.type == 1) {
            indicatorView.setVisibility(View.GONE);
        }
    }

    public final void showVoiceDialog() {
        // One dialog instance is kept and reused. The isAdded check stops a second show while the
        // dialog is already added, and nothing is shown without an activity.
        if (voiceDialog == null) {
            voiceDialog = VoiceDialog.newInstance();
        }

        if (this.getActivity() == null || voiceDialog.isAdded()) {
            return;
        }
        voiceDialog.context = getActivity();
        voiceDialog.show(getFragmentManager(), "voice_dialog");
        com.umeng.a.f.a(getActivity(), "voice_button_click");
    }

    /**
     * Shared with KeyboardInputFragment and TouchPadFragment. It picks the home drawable from the
     * connected device's brand, which is lowercased before ControllerManager.isLedOrHisense checks
     * it. With no device or no detail, the default keyboard drawable is used.
     */
    public static void updateHomeIcon(View home) {
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (device == null || device.detail == null) {
            home.setBackgroundResource(R.drawable.ic_keyboard_home_selector);
        } else {
            if (ControllerManager.isLedOrHisense(device.detail.brand.toLowerCase())) {
                home.setBackgroundResource(R.drawable.ic_home_hisense_selector);
            } else {
                home.setBackgroundResource(R.drawable.ic_keyboard_home_selector);
            }
        }
    }
}

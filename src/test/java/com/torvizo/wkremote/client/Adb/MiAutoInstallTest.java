package com.torvizo.wkremote.client.Adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvBox;

/**
 * The guided install the main screen offers for a box it cannot drive yet: on a Xiaomi box too
 * old for an install session it walks the TV's menus by keys to its file push and asks for the
 * number the TV shows (when the box refuses the number, the manual installer uploads to the right
 * one, and the help screen's OK finishes on the TV with its keys); on an Aliyun box it walks the
 * menus to ADB and installs the helper over it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiAutoInstallTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Returns null while no fragment has that tag, which the waits below rely on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** How many times the TV has received the home key. */
    private static int homes() {
        // Counted rather than checked for presence, since HOME may have been sent before the help
        // screen's OK.
        return Collections.frequency(AppRun.tv.received(), "xiaomi key=HOME");
    }

    @Test
    public void autoInstallRefusedThenTheManualUploadInstallsTheHelper() throws Exception {
        TvBox box = new TvBox();
        box.version = 0;
        box.platform = 204;
        // No scan ports, so the box is listed only through the protocol `speak` selects.
        box.scanPorts = new int[0];
        final MainActivity2 main = AppRun.start(box);
        AppRun.tv.speak("xiaomi");
        final DeviceFragmentActivity list = AppRun.scanAndTap(main, main.getString(R.string.xiaomi_devices));
        // This request shows the app has started talking to the box before its device type is
        // checked.
        AppRun.until("the box too old for a session", 20000,
                () -> AppRun.tv.received().contains("xiaomi GET /request?action=isAlive"));
        AppRun.frames(list);
        // The box is now the current device, recorded with type 5.
        assertEquals(5, DeviceManager.getInstance().device.type);
        AppRun.back(list, main);

        // Another tab: the main screen offers the automatic install instead.
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Frames let the tab switch settle so the "choice" dialog is showing before its OK is
        // clicked.
        AppRun.frames(main);
        dialog(main, "choice").getDialog().findViewById(R.id.btn_ok).performClick();
        final FragmentActivity auto = (FragmentActivity) AppRun.follow(main);
        AppRun.until("the upload prompt after the key walk", 60000, () -> dialog(auto, "xiaomi_install") != null);
        // The right-key line proves the key walk on the TV ran before the prompt appeared.
        assertNotNull(AppRun.tv.await("xiaomi key=DPAD_RIGHT", 0));
        DialogFragment upload = dialog(auto, "xiaomi_install");
        ((EditText) upload.getDialog().findViewById(R.id.edittext)).setText("1111");
        // The wait below expects this number to be refused, which finishes the auto-install
        // screen.
        upload.getDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.until("the upload refused", 10000, auto::isFinishing);
        AppRun.back(auto, main);

        // Back on the main screen, the "fail" dialog's OK opens the manual installer.
        dialog(main, "fail").getDialog().findViewById(R.id.btn_ok).performClick();
        final MiInstallerActivity installer = (MiInstallerActivity) AppRun.follow(main);
        installer.findViewById(R.id.install_btn).performClick();
        AppRun.frames(installer);
        DialogFragment number = dialog(installer, "edit_dlg");
        ((EditText) number.getDialog().findViewById(R.id.edittext)).setText(AppRun.tv.pushNumber);
        number.getDialog().findViewById(R.id.ll_yes).performClick();
        AppRun.until("the helper installed", 10000, installer::isFinishing);
        assertEquals(160, AppRun.tv.version);

        Activity help = AppRun.follow(installer);
        assertTrue(help instanceof MiHelpActivity);
        // Taken before the click, so the wait looks for two more HOME keys than were already sent.
        final int homes = homes();
        help.findViewById(R.id.ok_btn).performClick();
        AppRun.until("home pressed twice on the TV", 30000, () -> homes() == homes + 2);
    }

    @Test
    public void aliyunBoxGetsTheHelperOverAdbAfterTheKeyWalk() throws Exception {
        TvBox box = new TvBox();
        box.version = 0;
        box.adb = true;
        // ADB is on and there are no scan ports, so only the spoken protocol lists the box and the
        // install can go over ADB.
        box.scanPorts = new int[0];
        final MainActivity2 main = AppRun.start(box);
        AppRun.tv.speak("ali");
        // This row is named by a string resource rather than by the box's own name.
        DeviceFragmentActivity list = AppRun.scanAndTap(main, main.getString(R.string.protocol_box_name_yun));
        AppRun.frames(list);
        AppRun.back(list, main);

        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.frames(main);
        dialog(main, "choice").getDialog().findViewById(R.id.btn_ok).performClick();
        final FragmentActivity auto = (FragmentActivity) AppRun.follow(main);
        // Allows up to 90 s, because the key walk on the TV comes before the ADB push and install.
        AppRun.until("the helper installed over ADB after the key walk", 90000, () -> AppRun.tv.version == 160);
        assertTrue(AppRun.tv.received().contains("ali key=DPAD_DOWN"));
        assertTrue(AppRun.tv.received().contains("adb shell pm install -r /data/local/tmp/server.apk"));
        // `showedToast` matches any toast shown so far, not only the latest one.
        AppRun.until("the helper started", 10000, () -> ShadowToast.showedToast(auto.getString(R.string.install_success)));
    }
}

/*
 * Puts the helper on a box that lacks it, starting from the device list. xiaomiBox has version 0
 * and no scan ports. speak switches the box to the protocol the scan recognises by port, and
 * scanAndTap taps the found row. One test expects an install session to bring the box to version
 * 160 and then open the helper. The other sets a check code, and a wrong entry closes the list and
 * leaves "install_fail" on the main screen.
 */
package com.torvizo.wkremote.client.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvBox;

/**
 * Putting the TV helper on a Xiaomi-type box from the device list: the scan types the box by its
 * port 6095, and tapping it probes for the helper, opens an install session and uploads
 * server.apk, asking for the code the TV shows where the box wants one.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteInstallerTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** A box without the helper, which the scan finds on 6095 alone once it speaks as a Xiaomi. */
    private static TvBox xiaomiBox() {
        TvBox box = new TvBox();
        // Version 0 means no helper; the wrong-code test checks that it stays 0.
        box.version = 0;
        // With no scan ports, only the protocol turned on by speak lets the scan find the box.
        box.scanPorts = new int[0];
        return box;
    }

    @Test
    public void tappedXiaomiBoxGetsTheHelperThroughAnInstallSession() throws Exception {
        final MainActivity2 main = AppRun.start(xiaomiBox());
        AppRun.tv.speak("xiaomi");
        AppRun.scanAndTap(main, main.getString(R.string.xiaomi_devices));
        // Polls up to 30 s for the box to report helper version 160.
        AppRun.until("the helper installed", 30000, () -> AppRun.tv.version == 160);
        // The first openApp fails because the helper is absent, which leads to the install.
        assertNotNull(AppRun.tv.await("xiaomi openApp com.torvizo.wkhelper failed", 0));
        assertNotNull(AppRun.tv.await("installed com.torvizo.wkhelper 160", 0));
        // Probed again, the box opens the helper.
        AppRun.until("the helper found", 10000,
                () -> main.getString(R.string.adb_install_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.tv.received().contains("xiaomi openApp com.torvizo.wkhelper"));
    }

    @Test
    public void wrongCheckCodeIsRefusedAndTheMainScreenOffersARetry() throws Exception {
        TvBox box = xiaomiBox();
        // The box expects 4711, and the test types 1234.
        box.checkCode = "4711";
        final MainActivity2 main = AppRun.start(box);
        AppRun.tv.speak("xiaomi");
        final DeviceFragmentActivity list = AppRun.scanAndTap(main, main.getString(R.string.xiaomi_devices));
        AppRun.until("the check code asked for", 20000, () -> ShadowDialog.getLatestDialog() instanceof XiaomiCheckDialog);
        XiaomiCheckDialog check = (XiaomiCheckDialog) ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.dialog_xiaomi_check_code)).setText("1234");
        check.findViewById(R.id.dialog_xiaomi_check_ok).performClick();

        // The method reference serves as the Callable that is polled.
        AppRun.until("the device list closed", 10000, list::isFinishing);
        AppRun.back(list, main);
        DialogFragment retry = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("install_fail");
        assertEquals(main.getString(R.string.xiaomi_dialog_title),
                ((TextView) retry.getDialog().findViewById(R.id.tv_title)).getText().toString());
        // The typed code reaches the box as the session value.
        assertNotNull(AppRun.tv.await("xiaomi POST /phoneAppInstallV2?session=1234", 0));
        // The box's version is still 0, so nothing was installed.
        assertEquals(0, AppRun.tv.version);
    }
}

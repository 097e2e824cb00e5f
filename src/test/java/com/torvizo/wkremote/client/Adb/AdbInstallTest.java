package com.torvizo.wkremote.client.Adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvBox;

/**
 * Putting the TV helper on a box over ADB from the device list: the scan types the box by its
 * port 7766, and tapping it starts the helper over ADB, pushing and installing server.apk first
 * when the box lacks it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbInstallTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** A box without the helper, which the scan finds on 7766; adb says whether ADB is on. */
    private static TvBox box(boolean adb) {
        TvBox box = new TvBox();
        box.adb = adb;
        // Version 0 means no helper is present, so tapping the box leads to the ADB install.
        box.version = 0;
        box.scanPorts = new int[] {7766};
        return box;
    }

    @Test
    public void tappedBoxGetsTheHelperPushedInstalledAndStarted() throws Exception {
        final MainActivity2 main = AppRun.start(box(true));
        AppRun.scanAndTap(main, main.getString(R.string.unknow_device));
        AppRun.until("the helper started", 30000,
                () -> main.getString(R.string.adb_install_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(160, AppRun.tv.version);
        assertTrue(AppRun.tv.received().contains("adb push /data/local/tmp/server.apk 395 bytes"));
        assertTrue(AppRun.tv.received().contains("adb shell pm install -r /data/local/tmp/server.apk"));
        assertEquals(TvBox.HOST, DeviceManager.getInstance().getDeviceAddress().getHostAddress());
    }

    @Test
    public void boxWithoutAdbIsReportedAndTheHelpPageOpens() throws Exception {
        final MainActivity2 main = AppRun.start(box(false));
        DeviceFragmentActivity list = AppRun.scanAndTap(main, main.getString(R.string.unknow_device));
        AppRun.until("the failure", 30000,
                () -> main.getString(R.string.adb_init_failed).equals(ShadowToast.getTextOfLatestToast()));
        Activity help = AppRun.follow(list);
        assertTrue(help instanceof TucaoWebView);
        // The version stays 0: nothing was installed.
        assertEquals(0, AppRun.tv.version);
    }
}

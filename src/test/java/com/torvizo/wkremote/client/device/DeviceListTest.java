/*
 * Exercises device discovery and selection from the app's start against AppRun's TvBox. It covers
 * picking the box, the controller kept after protocol detection, heartbeats carrying the helper
 * version, and the scan and typed IP finding a box whose helper stays quiet. It also covers naming
 * by port, the saved list after a restart, and rename and front-app updates. State lives in the
 * DeviceManager, ControllerManager, DeviceListStore and DeviceNameStore singletons, and tearDown
 * stops AppRun's servers after each test.
 */
package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.control.PacketTransport;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.TvBox;

/**
 * The device jobs from the app's start, with the TV box stand-in on 127.0.0.2: finding it by the
 * scan or a typed IP, picking it, the controller chosen for it, its heartbeat, its name, and the
 * saved list after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    @Test
    public void pickedBoxBecomesCurrentWithItsControllerChosenAndItsHeartbeatAnswered() throws Exception {
        final MainActivity2 main = AppRun.start();
        AppRun.pickBox(main);
        // The current device's port is the box's own constant.
        assertEquals(TvBox.PORT, DeviceManager.getInstance().device.port);

        // No vendor protocol answers on the box, so detection stores that and keeps the app's own.
        final SharedPreferences prefs = main.getSharedPreferences("preference", 0);
        // Detection stores a flag under a key naming the box; the test polls for it for up to 40
        // s.
        AppRun.until("protocol detection", 40000,
                () -> prefs.getBoolean("unformat_device_protocol=standin,SB-1", false));
        assertTrue(ControllerManager.getInstance().controller instanceof PacketTransport);

        // The box's heartbeat keeps its helper version current.
        AppRun.tv.version = 161;
        AppRun.until("the heartbeat", 5000, () -> DeviceManager.getInstance().device.version == 161);
    }

    @Test
    public void scanListsTheBoxTypedByItsPortThenByItsNameOnceItsHelperAnnouncesItself() throws Exception {
        MainActivity2 main = launchWithQuietHelper();
        DeviceFragmentActivity list = AppRun.deviceList(main);
        list.findViewById(R.id.device_find_status_img).performClick();
        // Before any announce the scan names the row after its port. The row's address is the
        // box's host.
        View row = AppRun.listed(list, list.getString(R.string.protocol_box_name_himedia), 10000);
        assertEquals(TvBox.HOST, ((TextView) row.findViewById(R.id.device_item_address)).getText().toString());
        // Timeout 0: the scan must already have logged its TCP connect on 8899.
        assertNotNull(AppRun.tv.await("tcp 8899 connect", 0));

        // The announce brings the box's own name, so the row is then found by tv.name.
        AppRun.tv.announce();
        pickRow(list, main, AppRun.tv.name);
        // Type 1 after the announce, unlike type 9 from the port guess in the typed-IP test.
        assertEquals(1, DeviceManager.getInstance().device.type);
    }

    @Test
    public void scanNamesABoxFoundOnAMakersPortAfterThatMaker() throws Exception {
        TvBox box = new TvBox();
        // The box listens on this one scan port and never announces, so only the port can name it.
        box.scanPorts = new int[] {39621};
        box.announces = false;
        DeviceFragmentActivity list = AppRun.deviceList(AppRun.start(box));
        list.findViewById(R.id.device_find_status_img).performClick();
        AppRun.listed(list, list.getString(R.string.protocol_box_name_iqiyi), 10000);
    }

    @Test
    public void typedIpConnectsTheBoxAndAMalformedOneIsRefused() throws Exception {
        MainActivity2 main = launchWithQuietHelper();
        DeviceFragmentActivity list = AppRun.deviceList(main);
        list.findViewById(R.id.device_input_ip).performClick();
        AppRun.frames(list);
        View dialog = InputIpDialog.getInstance().getView();
        String[] ip = {"127", "0", "0", "0"};
        int[] fields = {R.id.et_ip0, R.id.et_ip1, R.id.et_ip2, R.id.et_ip3};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(ip[i]);
        }
        dialog.findViewById(R.id.btn_device_find).performClick();
        assertEquals(list.getString(R.string.device_input_ip_err_toast),
                ((TextView) dialog.findViewById(R.id.device_input_ip_toast)).getText().toString());
        assertTrue(InputIpDialog.getInstance().isAdded());

        EditText last = (EditText) dialog.findViewById(R.id.et_ip3);
        last.setText("");
        last.setText("2");
        dialog.findViewById(R.id.btn_device_find).performClick();
        pickRow(list, main, list.getString(R.string.protocol_box_name_himedia));
        assertEquals(TvBox.HOST, DeviceManager.getInstance().getDeviceAddress().getHostAddress());
        // Type 9 comes from the port guess, before any announce.
        assertEquals(9, DeviceManager.getInstance().device.type);

        // The helper announces itself: the app takes its announce in place of the port's guess.
        AppRun.tv.announce();
        final TextView title = (TextView) main.findViewById(R.id.title);
        AppRun.until("the announce adopted", 5000, () -> AppRun.tv.name.equals(title.getText().toString()));
        // The announce replaces the port's guess, so the type becomes 1.
        assertEquals(1, DeviceManager.getInstance().device.type);
    }

    @Test
    public void pickedBoxIsOfferedAgainFromTheSavedListAfterARestart() throws Exception {
        AppRun.pickBox(AppRun.start());
        // After the restart the box's helper stays quiet: only the saved list has the box.
        AppRun.tv.announces = false;
        MainActivity2 again = AppRun.launch();
        // After launch no box is current, so the title shows the default.
        assertEquals(again.getString(R.string.default_title),
                ((TextView) again.findViewById(R.id.title)).getText().toString());
        AppRun.pickBox(again);
        // Type 1 carries over from the saved entry, since the box stays quiet.
        assertEquals(1, DeviceManager.getInstance().device.type);
    }

    @Test
    public void announcedBoxIsAdoptedAndItsNameAndAppInFrontFollow() throws Exception {
        final MainActivity2 main = AppRun.start();
        final TextView title = (TextView) main.findViewById(R.id.title);
        // The box is adopted from its announce alone, without a scan or pick.
        AppRun.until("the announce adopted", 5000, () -> AppRun.tv.name.equals(title.getText().toString()));

        // The rename is pushed only once the box has heard from the app.
        AppRun.until("the box heard", 5000, () -> AppRun.tv.heard);
        AppRun.tv.rename("Living room");
        AppRun.until("the new name shown", 5000, () -> "Living room".equals(title.getText().toString()));
        // Saving the new name lags behind showing it, so the wait here is 8 s.
        AppRun.until("the new name saved", 8000,
                () -> "Living room".equals(DeviceListStore.getInstance(main).getDevices().get(0).name));

        // The app in front on the TV: the phone keeps its package and label.
        AppRun.tv.open("com.standin.player");
        AppRun.until("the app in front", 5000,
                () -> "com.standin.player".equals(DeviceNameStore.getInstance().deviceName));
        // The label comes from the box's app list, not from the package name.
        assertEquals("Player", DeviceNameStore.getInstance().deviceLabel);
    }

    /** The app's start with a box whose helper stays quiet: only the scan or a typed IP finds it. */
    private static MainActivity2 launchWithQuietHelper() throws Exception {
        AppRun.wifi();
        AppRun.startStandIns();
        // Announces are turned off before launch, so the helper is never heard.
        AppRun.tv.announces = false;
        return AppRun.launch();
    }

    /** Taps the row with this name, goes back and checks the title shows it. */
    private static void pickRow(DeviceFragmentActivity list, MainActivity2 main, String name) throws Exception {
        AppRun.pickRow(list, main, name);
        // The main screen's title shows the picked box's name.
        assertEquals(name, ((TextView) main.findViewById(R.id.title)).getText().toString());
    }
}

package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.control.PacketTransport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.TvBox;

/**
 * The device jobs from the app's start, with the TV box stand-in on 127.0.0.2: finding it, picking
 * it, the controller chosen for it, its heartbeat.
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
        assertEquals(TvBox.PORT, DeviceManager.getInstance().device.port);

        // No vendor protocol answers on the box, so detection stores that and keeps the app's own.
        final SharedPreferences prefs = main.getSharedPreferences("preference", 0);
        AppRun.until("protocol detection", 40000,
                () -> prefs.getBoolean("unformat_device_protocol=standin,SB-1", false));
        assertTrue(ControllerManager.getInstance().controller instanceof PacketTransport);

        // The box's heartbeat keeps its helper version current.
        AppRun.tv.version = 161;
        AppRun.until("the heartbeat", 5000, () -> DeviceManager.getInstance().device.version == 161);
    }
}

package com.torvizo.wkremote.client.Control;

import static com.torvizo.wkremote.client.AppRun.tap;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.control.HttpConnection;
import com.torvizo.wkremote.client.control.JsonRemoteClient;
import com.torvizo.wkremote.client.control.PacketTransport;
import com.torvizo.wkremote.client.control.RemoteConnection;
import com.torvizo.wkremote.client.control.SkyRemoteClient;
import com.torvizo.wkremote.client.control.SocketTransport;
import com.torvizo.wkremote.client.control.TcpController;
import com.torvizo.wkremote.client.control.TvController;
import com.torvizo.wkremote.client.control.UpnpKeyController;
import com.torvizo.wkremote.client.control.extra.ExtraController;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A box of each vendor the code carries, picked from the app's start, gets the d-pad page's keys
 * over its own protocol: the controller is the one the box's protocol preference (stored for its
 * brand and model) names, or the one detection finds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /**
     * Starts a box of the brand (leaving closedPorts closed), with its protocol stored for it when
     * stored is set, picks it and waits for the controller; then UP and HOME from the d-pad page must reach the box as
     * "via key=...". Returns the main screen.
     */
    static MainActivity2 keysOver(String brand, boolean stored, Class<?> controller, String via,
            Integer... closedPorts) throws Exception {
        AppRun.wifi();
        AppRun.startStandIns();
        AppRun.tv.closedPorts.addAll(Arrays.asList(closedPorts));
        AppRun.tv.speak(brand);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0);
        if (stored) {
            prefs.edit().putString("device_protocol=" + brand + "," + AppRun.tv.model, brand).commit();
        }
        MainActivity2 main = AppRun.launch();
        AppRun.pickBox(main);
        AppRun.until("the " + controller.getSimpleName(), 20000,
                () -> controller.isInstance(ControllerManager.getInstance().controller));
        tap(main.findViewById(R.id.navigator), 0.5f, 0.1f);
        AppRun.boxReceived(via + " key=DPAD_UP", 3000);
        main.findViewById(R.id.home).performClick();
        AppRun.boxReceived(via + " key=HOME", 3000);
        return main;
    }

    @Test
    public void aliBoxIsDetectedAndGetsKeysInItsSession() throws Exception {
        keysOver("ali", false, TvController.class, "ali");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0);
        assertEquals("ali", prefs.getString("device_protocol=ali," + AppRun.tv.model, ""));
        AppRun.boxReceived("ali handshake {\"name\":\"ali-tvhelper\",\"client_type\":\"android\"} session=1", 0);
    }

    @Test
    public void xiaomiBoxGetsKeyFramesOn6091() throws Exception {
        MainActivity2 main = keysOver("xiaomi", true, RemoteConnection.class, "xiaomi");
        // The OK key goes down and up again: the box takes it as pressed.
        tap(main.findViewById(R.id.navigator), 0.5f, 0.5f);
        AppRun.boxReceived("xiaomi key=DPAD_CENTER", 3000);
    }

    @Test
    public void xiaomiBoxWithout6091GetsKeysOverHttp() throws Exception {
        keysOver("xiaomi", true, RemoteConnection.class, "xiaomi http", 6091);
        AppRun.boxReceived("xiaomi http imequery", 0);
    }

    @Test
    public void aStoredProtocolTheBoxDoesNotSpeakFallsBackToTheAppsOwn() throws Exception {
        AppRun.wifi();
        AppRun.startStandIns();
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0).edit()
                .putString("device_protocol=" + AppRun.tv.brand + "," + AppRun.tv.model, "tcl").commit();
        MainActivity2 main = AppRun.launch();
        AppRun.pickBox(main);
        // The switch to TCL fails at once (nothing listens on 6553): two seconds see it through.
        long end = System.currentTimeMillis() + 2000;
        AppRun.until("the switch to end", 3000, () -> System.currentTimeMillis() > end);
        assertEquals(PacketTransport.class, ControllerManager.getInstance().controller.getClass());
        tap(main.findViewById(R.id.navigator), 0.5f, 0.1f);
        AppRun.boxReceived("udp key=DPAD_UP", 3000);
    }

    @Test
    public void changhongBoxGetsItsKeyNumbers() throws Exception {
        keysOver("changhong", true, TcpController.class, "changhong");
        AppRun.boxReceived("changhong udp auto", 0);
    }

    @Test
    public void tclBoxGetsLengthPrefixedKeys() throws Exception {
        keysOver("tcl", true, HttpConnection.class, "tcl");
    }

    @Test
    public void baiduBoxGetsSoapKeyEvents() throws Exception {
        keysOver("baidu", true, UpnpKeyController.class, "baidu");
        AppRun.boxReceived("baidu WASU_HOME up", 3000);
    }

    @Test
    public void konkaBoxGetsKeyFramesOn8001() throws Exception {
        keysOver("konka", true, SocketTransport.class, "konka");
    }

    @Test
    public void iqiyiBoxGetsItsKeyDigits() throws Exception {
        keysOver("iqiyi", true, ExtraController.class, "iqiyi");
    }

    @Test
    public void letvBoxGetsJsonDatagrams() throws Exception {
        keysOver("leshi", true, JsonRemoteClient.class, "leshi");
    }

    @Test
    public void skyworthBoxAcceptsTheConnectionAndGetsKeys() throws Exception {
        keysOver("kukai", true, SkyRemoteClient.class, "kukai");
        AppRun.boxReceived("kukai connect @str:service=SkyInput;client=MI 4W;command=CONREQ;", 0);
    }
}

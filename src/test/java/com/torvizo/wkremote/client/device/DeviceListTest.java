package com.torvizo.wkremote.client.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device list: an IP typed into its dialog is probed on the scan ports and the box that
 * answers is listed, typed by its port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListTest {

    @Test
    public void typedIpListsTheBoxThatAnswers() throws Exception {
        // The phone is on Wi-Fi at a loopback address; the box answers on 4004 (Baidu) at 127.0.0.1.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        try (ServerSocket box = new ServerSocket(4004, 50, InetAddress.getByName("127.0.0.1"))) {
            DeviceFragmentActivity activity = Robolectric.buildActivity(DeviceFragmentActivity.class).setup().get();
            activity.findViewById(R.id.device_input_ip).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = InputIpDialog.getInstance().getView();
            ((EditText) dialog.findViewById(R.id.et_ip0)).setText("127");
            ((EditText) dialog.findViewById(R.id.et_ip1)).setText("0");
            ((EditText) dialog.findViewById(R.id.et_ip2)).setText("0");
            ((EditText) dialog.findViewById(R.id.et_ip3)).setText("1");
            dialog.findViewById(R.id.btn_device_find).performClick();

            ListView list = (ListView) activity.findViewById(R.id.device_list);
            for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("one device row and the help row", 2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(activity.getString(R.string.protocol_box_name_baidu),
                    ((TextView) row.findViewById(R.id.device_item_name)).getText().toString());
            assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.device_item_address)).getText().toString());

            // Tapping it makes it the current device, which the list then marks.
            row.performClick();
            assertEquals("127.0.0.1", DeviceManager.getInstance().getDeviceAddress().getHostAddress());
            View chosen = list.getAdapter().getView(0, null, list);
            assertEquals(activity.getString(R.string.device_connected, "127.0.0.1"),
                    ((TextView) chosen.findViewById(R.id.device_item_address)).getText().toString());
        }
    }
}

/*
 * Static helpers for finding the device's place on the local network. getWifiIpAddress gives the
 * Wi-Fi IPv4 address as the int that WifiInfo reports, and intToAddress turns that int into an
 * InetAddress. getBroadcastAddress looks up the broadcast address of the interface that holds a
 * given address. getWifiSsid and getNetworkType describe the active connection, and SubnetScanner
 * builds each probe address with intToAddress.
 */
package com.torvizo.wkremote.client.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.List;

public final class NetUtils {

    /**
     * Returns 0 for a null context, when Wi-Fi is absent or not connected, or when no connection
     * info exists, so callers must read 0 as no address.
     */
    public static int getWifiIpAddress(Context c) {
        if (c == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network != null && network.isConnected()) {
            WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                return wifiInfo.getIpAddress();
            }
        }
        return 0;
    }

    /**
     * Returns an empty string unless the active network is available and of Wi-Fi type. Every
     * double quote is removed from the SSID, so a reported "MyNet" comes back as MyNet, and an
     * SSID without quotes is returned unchanged.
     */
    public static String getWifiSsid(Context context) {
        String result = "";
        boolean wifiConnected;
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                wifiConnected = info.isAvailable();
            } else {
                wifiConnected = false;
            }
        } else {
            wifiConnected = false;
        }
        if (wifiConnected) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info2 = connectivity.getActiveNetworkInfo();
                if (info2 != null && ConnectivityManager.TYPE_WIFI == info2.getType()) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        return result;
                    }
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info == null) {
                        return result;
                    }
                    String ssid = info.getSSID();
                    if (!TextUtils.isEmpty(ssid) && ssid.contains("\"")) {
                        ssid = ssid.replaceAll("\"", "");
                        return ssid;
                    }
                    result = ssid;
                }
            }
        }
        return result;
    }

    /**
     * The int holds the first octet in its lowest byte, so the bytes are taken from low to high:
     * 0x0101A8C0 becomes 192.168.1.1.
     */
    public static InetAddress intToAddress(int ip) {
        byte[] bytes = new byte[] {
                (byte) (ip & 0xff),
                (byte) ((ip >> 8) & 0xff),
                (byte) ((ip >> 16) & 0xff),
                (byte) ((ip >> 24) & 0xff)
        };
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an array whose length is neither 4 nor 16, and this
            // array always has 4 bytes.
            throw new AssertionError();
        }
    }

    /**
     * Returns the first non-null broadcast address among the interface's addresses. It returns
     * null when none has one, when no interface owns myHost, or when the lookup throws.
     */
    public static InetAddress getBroadcastAddress(InetAddress myHost) {
        InetAddress broadcast = null;
        try {
            List<InterfaceAddress> list = NetworkInterface.getByInetAddress(myHost).getInterfaceAddresses();
            for (InterfaceAddress address : list) {
                broadcast = address.getBroadcast();
                if (broadcast != null)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return broadcast;

    }

    /**
     * Returns 5 for a mobile network, 1 for Wi-Fi, and -1 for no active network or any other type.
     */
    public static int getNetworkType(Context context) {
        int type = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (null != networkInfo) {
            int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = 5;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = 1;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

}

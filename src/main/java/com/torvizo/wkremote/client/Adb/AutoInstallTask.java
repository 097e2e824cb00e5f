package com.torvizo.wkremote.client.Adb;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.Adb.miautoinstall.AdbCommander;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.device.DeviceInfo;

/**
 * Brings the current device back to its home screen (Home twice, the commander's one public key
 * step) when a connection can be made.
 */
final class AutoInstallTask extends AsyncTask
{

    final HelpOkClickListener owner;
    
    AutoInstallTask(HelpOkClickListener clickListener)
    {
        super();
        owner = clickListener;
    }

    protected final Object doInBackground(Object[] params)
    {
        RemoteClient.getInstance();
        DeviceInfo deviceinfo = RemoteClient.getDevice();
        // Needs a current device with an address; a null device throws here on the background
        // thread.
        AdbCommander adbcommander = new AdbCommander(deviceinfo.address.getHostAddress(), 5);
        if (adbcommander.connector != null && adbcommander.connector.connect())
        {
            adbcommander.pressHome(2);
        }
        return null;
    }
}

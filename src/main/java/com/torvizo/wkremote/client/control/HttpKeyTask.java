/*
 * Sends one key to a UpnpKeyController device as a SOAP down event followed by an up event,
 * running on that controller's executor.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;

import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.net.HttpURLConnection;

final class HttpKeyTask implements Runnable {
    final UpnpKeyController controller;
    final int keyCode;

    HttpKeyTask(UpnpKeyController controller, int keyCode) {
        this.controller = controller;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        // Keys without a SOAP name go to RemoteClient.sendVolume instead.
        String keyCodeName = UpnpKeyController.keyNameOf(this.keyCode);
        if (TextUtils.isEmpty(keyCodeName)) {
            RemoteClient.getInstance().sendVolume(this.keyCode);
            return;
        }
        try {
            // Uses two connections because an HttpURLConnection carries a single request; the
            // postSoap results are not checked.
            HttpURLConnection hc = (HttpURLConnection) this.controller.url.openConnection();
            HttpURLConnection hc2 = (HttpURLConnection) this.controller.url.openConnection();
            UpnpKeyController.postSoap(hc, UpnpKeyController.buildSoapBody(keyCodeName, "down"));
            UpnpKeyController.postSoap(hc2, UpnpKeyController.buildSoapBody(keyCodeName, "up"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

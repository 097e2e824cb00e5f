/*
 * Sends keys to a TV as SOAP KeyEvent requests posted to port 4004, path /AVTransport, of
 * RemoteClient's current device. connect probes by posting one DPAD_UP up event, and only on HTTP
 * 200 does it store the host and create the executor. Each supported key then runs as an
 * HttpKeyTask that posts a down and an up event. Keys without a SOAP name, and pointer and sync
 * calls, go through RemoteClient.
 */
package com.torvizo.wkremote.client.control;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpnpKeyController extends RemoteController {
    private ExecutorService executor;
    /**
     * Endpoint built by connect; HttpKeyTask opens each request from it.
     */
    URL url = null;
    /**
     * Empty until connect succeeds; needsReconnect compares against it.
     */
    private String host = "";

    /**
     * Returns true only when the response code is 200; other codes and any exception give false.
     * setChunkedStreamingMode(0) streams the body with the default chunk size instead of buffering
     * it for a Content-Length.
     */
    static boolean postSoap(HttpURLConnection hc, String xml) {
        try {
            hc.setRequestMethod("POST");
            hc.setDoOutput(true);
            hc.setChunkedStreamingMode(0);
            hc.setRequestProperty("SOAPACTION",
                    "urn:schemas-upnp-org:service:AVTransport:1#KeyEvent");
            hc.setRequestProperty("Content-type", "text/xml;charset=\"utf-8\"");
            hc.setRequestProperty("Connection", "close");
            OutputStream os = hc.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bw.write(xml);
            bw.flush();
            bw.close();
            os.close();
            boolean ret = hc.getResponseCode() == HttpURLConnection.HTTP_OK;
            hc.disconnect();
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inserts the key name and action as they are; callers pass only names from keyNameOf or
     * "DPAD_UP", and the actions "down" or "up".
     */
    static String buildSoapBody(String keyCode, String keyAction) {
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "   <s:Body>\n" + "      <u:KeyEvent xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n"
                + "         <keyCode>%s</keyCode>\n"
                + "         <keyAction>%s</keyAction>\n" + "      </u:KeyEvent>\n" + "   </s:Body>\n"
                + "</s:Envelope>\n", keyCode, keyAction);
    }

    @Override
    public final boolean connect() {
        boolean ret = false;
        DeviceInfo dev = RemoteClient.getInstance().getDevice();
        if (!(dev == null || dev.address == null)) {
            if (!TextUtils.isEmpty(dev.address.getHostAddress())) {
                String urlStr = String.format("http://%s:4004/AVTransport", dev.address.getHostAddress());
                try {
                    this.url = new URL(urlStr);
                    HttpURLConnection hc = (HttpURLConnection) this.url.openConnection();
                    // The probe is a lone up event for DPAD_UP, and success means the device
                    // answered it with 200.
                    ret = postSoap(hc, buildSoapBody("DPAD_UP", "up"));
                    if (ret) {
                        this.host = dev.address.getHostAddress();
                        this.executor = Executors.newCachedThreadPool();
                    }
                } catch (Exception e) {
                    ret = false;
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns "" for any key not listed, such as KEYCODE_MUTE, which supportsKey then reports as
     * unsupported, so dispatchKey routes it to RemoteClient.sendVolume. HOME and MENU map to names
     * other than their Android ones.
     */
    static String keyNameOf(int keyCode) {
        String keyName = "";
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                keyName = "DPAD_UP";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyName = "DPAD_DOWN";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyName = "DPAD_LEFT";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyName = "DPAD_RIGHT";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyName = "DPAD_CENTER";
                break;
            case KeyEvent.KEYCODE_HOME:
                keyName = "WASU_HOME";
                break;
            case KeyEvent.KEYCODE_MENU:
                keyName = "SETTINGS";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyName = "VOLUME_UP";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyName = "VOLUME_DOWN";
                break;
            case KeyEvent.KEYCODE_BACK:
                keyName = "BACK";
                break;
        }
        return keyName;
    }

    @Override
    protected final boolean supportsKey(int keyCode) {
        String keyName = keyNameOf(keyCode);
        return !TextUtils.isEmpty(keyName);
    }

    @Override
    public final void sendKeyInBackground(int keyCode) {
        DeviceInfo dev = RemoteClient.getInstance().getDevice();
        // Needs a current device, a URL and a live executor, so keys are dropped before connect
        // succeeds or after close.
        if (!(dev == null || dev.address == null || this.executor == null || this.url == null
                || this.executor.isShutdown())) {
            this.executor.execute(new HttpKeyTask(this, keyCode));
        }
    }

    @Override
    public final void sendMotion(float x, float y, int pointerAction) {
        RemoteClient.getInstance().sendPointer(x, y, pointerAction);
    }

    @Override
    public final void stopControl() {
        RemoteClient.getInstance().sendSync();
    }

    @Override
    public final void sendKey(int keyCode, int keyAction) {
        // Sent once, as the key goes down; the release (2) has nothing to send.
        if (keyAction == KeyAction.PRESS) {
            dispatchKey(keyCode);
        }
    }

    @Override
    public final boolean needsReconnect(DeviceInfo dev) {
        // True only when the device has an address that differs from host. Before a successful
        // connect host is empty, so any device with an address asks for a reconnect, while a null
        // device or address never does.
        return !(dev == null || dev.address == null) && !this.host.equals(dev.address.getHostAddress());
    }

    @Override
    public final void close() {
        // shutdownNow also interrupts running HttpKeyTasks; url and host are kept.
        if (this.executor != null) {
            if (!this.executor.isShutdown()) {
                this.executor.shutdownNow();
            }
        }
    }
}

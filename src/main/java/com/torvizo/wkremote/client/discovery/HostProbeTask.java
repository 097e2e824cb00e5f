/*
 * Checks one host for an open TCP port in the background and reports the result through a
 * SubnetScanner.ScanListener. The ports passed to execute are tried in order, each with a blocking
 * 3000 ms connect. The first port that accepts is published and handed to the listener on the UI
 * thread. onPreExecute, onPostExecute and onCancelled forward the task's lifecycle as onStart,
 * onFinish and onCancel.
 */
package com.torvizo.wkremote.client.discovery;

import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class HostProbeTask extends AsyncTask<Integer, InetSocketAddress, Void> {
    private final SubnetScanner.ScanListener listener;
    private final String host;

    public HostProbeTask(SubnetScanner.ScanListener listener, String host) {
        this.listener = listener;
        this.host = host;
    }

    // Reports the first port of the host that accepts a connection
    private Void probePorts(Integer... ports) {
        // Any failure, timeout or refusal moves on to the next port. If no port accepts, nothing
        // is published and only onFinish follows.
        for (Integer p : ports) {
            try {
                InetSocketAddress a = new InetSocketAddress(host, p);
                Socket socket = new Socket();
                socket.connect(a, 3000);
                publishProgress(a);
                break;
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Integer... ints) {
        return probePorts(ints);
    }

    @Override
    protected void onProgressUpdate(InetSocketAddress[] addrs) {
        if (listener != null) {
            for (InetSocketAddress addr : addrs) {
                listener.onAddressFound(addr);
            }
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}

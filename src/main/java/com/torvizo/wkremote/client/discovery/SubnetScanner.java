/*
 * Scans the local /24 network for hosts that accept TCP, using one non-blocking SocketChannel per
 * address on a shared Selector inside an AsyncTask. The constructor's port value is read as the
 * device's own address, in the int form that NetUtils.intToAddress uses, and only its last octet
 * is varied. A refused connect moves that host on to the next port, a successful one is published
 * to the ScanListener, and probes older than 3000 ms are closed. Every channel and the selector
 * are closed when the loop ends.
 */
package com.torvizo.wkremote.client.discovery;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public final class SubnetScanner extends AsyncTask<Integer, InetSocketAddress, Void> {
    private final int port;

    public SubnetScanner(ScanListener listener, int port) {
        this.listener = listener;
        this.port = port;
    }

    private Selector selector;
    private final ScanListener listener;

    // Tries every other host of the /24 network; on refusal the next port in the list is tried
    private Void scanSubnet(Integer... ports) {
        final int networkInt = port;
        final int portCount = ports.length;
        final int myNode = (networkInt >> 24) & 0xff;
        try {
            selector = Selector.open();

            // Nodes 1 to 254 are tried, skipping the device itself and the .0 and .255 addresses.
            // Every connect is started before any is waited on, so the whole subnet is probed in
            // parallel.
            for (int node = 1; node < 255; ++node) {
                if (node != myNode) {
                    final int n = (node & 0xff) << 24;
                    InetAddress address = NetUtils.intToAddress((networkInt & 0x00FFFFFF) | n);
                    final InetSocketAddress socketAddress = new InetSocketAddress(address, ports[0]);
                    // attempt 1 records that ports[0] has been used, so a refusal from this host
                    // retries with ports[1].
                    startConnect(socketAddress, 1);
                }
            }

            // Cancelled keys leave keys() only during the next select, so the loop runs until
            // every closed channel has been flushed from the set.
            while (!isCancelled() && selector.keys().size() > 0) {
                // A select that finds nothing ready within 400 ms sends control to the else
                // branch, which sweeps out timed-out probes.
                if (selector.select(400) > 0) {
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();
                    for (Iterator<SelectionKey> it = selectedKeys.iterator(); it.hasNext(); ) {
                        SelectionKey key = it.next();
                        try {
                            if (!key.isValid()) {
                                continue;
                            }
                            Probe p = (Probe) key.attachment();
                            if (key.isConnectable()) {
                                final SocketChannel channel = (SocketChannel) key.channel();
                                // finishConnect throws for a refused or failed connect, which
                                // sends the key to the catch blocks. On success the address is
                                // reported and the channel is closed at once, since nothing is
                                // read from it.
                                channel.finishConnect();
                                publishProgress(p.address);
                                closeKey(key);
                            }
                        } catch (ConnectException ignore) {
                            // Only a refusal leads to a retry, and p.attempt indexes the next
                            // port. With three ports, a refusal at attempt 2 starts ports[2] at
                            // attempt 3, and a refusal at attempt 3 ends that host.
                            if (ignore.getMessage().contains("Connection refused")) {
                                final Probe p = (Probe) key.attachment();
                                if (p.attempt > 0 && p.attempt < portCount) {
                                    try {
                                        final InetSocketAddress addr = p.address;
                                        startConnect(new InetSocketAddress(addr.getAddress(),
                                                ports[p.attempt]), p.attempt + 1);
                                    } catch (Exception ignore2) {
                                    }
                                }
                            }
                            // The refused channel is closed in every case; any retry runs on a new
                            // channel with its own key and start time.
                            closeKey(key);
                            continue;
                        } catch (Exception ignore) {
                            closeKey(key);
                            continue;
                        } finally {
                            // The key must be removed from the selected set, or the selector would
                            // report it again on the next pass.
                            it.remove();
                        }
                    }
                } else {
                    // Each probe is timed from its own startTime, so a retried port gets a fresh
                    // 3000 ms.
                    long t = SystemClock.uptimeMillis();
                    for (SelectionKey key : selector.keys()) {
                        Probe p = (Probe) key.attachment();
                        if (t - p.startTime > 3000) {
                            closeKey(key);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e("TvBoxScanner", e.getMessage());
        } finally {
            closeAllKeys();
            closeSelector();
        }
        return null;
    }

    public interface ScanListener {
        void onStart();

        void onAddressFound(InetSocketAddress address);

        void onFinish();

        void onCancel();
    }

    /**
     * Because the channel is non-blocking, connect returns at once, and the OP_CONNECT
     * registration lets the selector report when the attempt completes. The attached Probe carries
     * the address, start time and attempt index that the loop needs.
     */
    private void startConnect(InetSocketAddress address, int attempt) throws IOException {
        final SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        channel.connect(address);
        final long startTime = SystemClock.uptimeMillis();
        Probe probe = new Probe(address, startTime);
        probe.attempt = attempt;
        channel.register(selector, SelectionKey.OP_CONNECT, probe);
    }

    /**
     * Per-channel state kept as the key attachment; attempt is how many ports have already been
     * tried for this host.
     */
    private static final class Probe {
        public Probe(InetSocketAddress address, long startTime) {
            this.startTime = startTime;
            this.address = address;
            this.attempt = 0;
        }

        public int attempt;
        public long startTime;
        public InetSocketAddress address;
    }

    /**
     * Shuts down both directions, closes the socket and the channel while ignoring every error,
     * then detaches and cancels the key. Keys that are already invalid are left alone.
     */
    private static void closeKey(SelectionKey key) {
        if (null != key && key.isValid()) {
            final SelectableChannel nc = key.channel();
            if (nc instanceof SocketChannel) {
                final SocketChannel c = (SocketChannel) nc;
                final Socket s = c.socket();
                try {
                    if (!s.isInputShutdown())
                        s.shutdownInput();
                } catch (IOException ignore) {
                }
                try {
                    if (!s.isOutputShutdown())
                        s.shutdownOutput();
                } catch (IOException ignore) {
                }
                try {
                    s.close();
                } catch (IOException ignore) {
                }
            }
            try {
                nc.close();
            } catch (IOException ignore) {
            }
            key.attach(null);
            key.cancel();
        }
    }

    /**
     * Called from the finally block, so channels still pending at cancellation or after an error
     * are closed before the selector is.
     */
    private void closeAllKeys() {
        if (null != selector && selector.isOpen()) {
            for (SelectionKey key : selector.keys()) {
                SubnetScanner.closeKey(key);
            }
        }
    }

    private void closeSelector() {
        try {
            if (null != selector && selector.isOpen()) {
                selector.close();
            }
        } catch (IOException e) {
            Log.e("TvBoxScanner", e.getMessage());
        } catch (ClosedSelectorException ignore) {
            String msg = ignore.getMessage();
            if (null != msg) {
                Log.e("TvBoxScanner", msg);
            }
        }
    }

    @SuppressWarnings("unused")
	@Override
    protected Void doInBackground(Integer... ints) {
        return scanSubnet(ints);
    }

    @SuppressWarnings("unused")
	@Override
    protected void onProgressUpdate(InetSocketAddress[] values) {
        // Runs on the UI thread, so listener callbacks made here may touch views.
        if (listener != null) {
            for (InetSocketAddress addr : values) {
                listener.onAddressFound(addr);
            }
        }
    }

    @SuppressWarnings("unused")
	@Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @SuppressWarnings("unused")
	@Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @SuppressWarnings("unused")
	@Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so a listener receives
        // either onCancel or onFinish, not both.
        if (listener != null) {
            listener.onCancel();
        }
    }
}

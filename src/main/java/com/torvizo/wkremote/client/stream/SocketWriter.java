/*
 * A worker thread that connects to port 8001 of one host and sends each queued key code as a pair
 * of fixed-size frames, down then up. run first connects with a 2 s timeout and reports
 * CONNECT_SUCCESS or CONNECT_ERROR to the listener. Only if a stream was set up does it enter the
 * loop that takes key codes from queue in order and writes their frames. running and queue are
 * shared with ConnectionManager, which clears and stops them from another thread.
 */
package com.torvizo.wkremote.client.stream;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public final class SocketWriter extends Thread {
    public static final int CONNECT_IDLE = 0;
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAILED = -1;
    public static final int CONNECT_ERROR = 2;

    private DataOutputStream output;
    /**
     * Key codes wait here until the thread takes them, and the queue has no size limit.
     */
    public BlockingQueue<Integer> queue = new LinkedBlockingDeque<>();
    boolean running = true;
    Socket socket;
    String host;

    /**
     * Every listed key gets the same pair, keyFrame(keycode, 0) then keyFrame(keycode, 1); any
     * other key returns null and run skips it.
     */
    public static ByteBuffer[] buffersFor(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_DPAD_UP:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_VOLUME_UP:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_POWER:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};

            case KeyEvent.KEYCODE_MENU:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_BACK:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_HOME:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return new ByteBuffer[]{keyFrame(keycode, 0), keyFrame(keycode, 1)};
            default:
                return null;
        }
    }

    /**
     * One key frame: the key code and its action (0 down, 1 up) as big-endian ints.
     */
    static ByteBuffer keyFrame(int keycode, int action) {
        // ByteBuffer.allocate is big-endian by default and array returns all 8 backing bytes, so
        // KEYCODE_DPAD_UP (19) with action 1 becomes 00 00 00 13 00 00 00 01.
        return ByteBuffer.allocate(8).putInt(keycode).putInt(action);
    }

    public SocketWriter(String host, ConnectionManager.StateListener listener) throws IOException {
        this.host = host;
        this.listener = listener;
    }

    public ConnectionManager.StateListener listener;

    @Override
    public final void run() {
        super.run();
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, 8001), 2000);
            if (socket != null) {
                OutputStream out = socket.getOutputStream();
                output = null;
                output = new DataOutputStream(out);
                // No-delay turns off Nagle batching, so each small frame leaves at once instead of
                // waiting for more data.
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                socket.setSoTimeout(10);
                socket.setReceiveBufferSize(32 * 1024);
                socket.setSendBufferSize(32 * 1024);
                this.listener.onStateChanged(CONNECT_SUCCESS);
            }
        } catch (IOException e) {
            // output stays null on this path, so the send loop is skipped and the thread ends.
            listener.onStateChanged(CONNECT_ERROR);
            e.printStackTrace();
        }
        if (output != null) {
            running = true;
            while (running) {
                Integer count;
                try {
                    count = (Integer) queue.take();
                    ByteBuffer[] data = buffersFor(count);
                    if (data != null) {
                        for (ByteBuffer d : data) {
                            byte[] send = d.array();
                            if (send.length > 0) {
                                // Each frame is flushed on its own, so the down frame goes out
                                // before the up frame is written.
                                output.write(send);
                                output.flush();
                            }
                        }
                    }
                } catch (InterruptedException | IOException e) {
                    // Reports CONNECT_FAILED for a write error or an interrupt; the loop continues
                    // while running stays true, so the next queued key is tried on the same
                    // stream.
                    listener.onStateChanged(CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
        }
    }
}

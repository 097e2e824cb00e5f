/*
 * Talks the ADB message protocol to a networked device so the app can run shell commands and
 * install an apk. Every public method is synchronized on the class, so only one call at a time
 * touches the connection map and the single last-message slot that each Connection reuses. A call
 * connects, opens a stream, trades WRTE and OKAY with the device, then closes with CLSE. Any
 * IOException discards that host's connection, so the next call starts again with a new handshake.
 */
package com.torvizo.adb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * ADB over the network (TCP 5555 on the device): one connection per host, opened with CNXN and kept
 * until disconnect; each call opens its own stream, "shell:" for a command and "sync:"
 * (SEND/DATA/DONE) to push a file. A device that asks for AUTH is not supported: the call fails.
 */
public final class AdbHelper {
    public static final int PORT = 5555;

    private static final int CNXN = 0x4e584e43;
    private static final int OPEN = 0x4e45504f;
    private static final int OKAY = 0x59414b4f;
    private static final int WRTE = 0x45545257;
    private static final int CLSE = 0x45534c43;
    private static final int VERSION = 0x01000000;
    /**
     * Largest payload this side offers in CNXN; each connection's limit is the smaller of this and
     * the device's offer.
     */
    private static final int MAX_DATA = 4096;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Keyed by the host string; only touched from the class-synchronized public methods.
     */
    private static final Map<String, Connection> connections = new HashMap<String, Connection>();

    /**
     * Runs the command in the device's shell and returns its output, or null when ADB fails.
     */
    public static synchronized String executeShell(String cmd, String host) {
        try {
            return new String(connect(host).shell(cmd), UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            // Dropping the connection makes the next call reconnect instead of reading from a
            // socket left in the middle of a message.
            disconnect(host);
            return null;
        }
    }

    /**
     * Pushes the apk to remotePath (a bare name goes to /data/local/tmp/) and installs it with pm;
     * true when pm reports Success.
     */
    public static synchronized boolean install(String remotePath, InputStream apk, String host) {
        // Example: "app.apk" becomes "/data/local/tmp/app.apk", while "/sdcard/a.apk" is kept as
        // is.
        String path = remotePath.startsWith("/") ? remotePath : "/data/local/tmp/" + remotePath;
        try {
            if (!connect(host).push(path, apk)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            disconnect(host);
            return false;
        }
        // Runs on the same connection; Java locks are reentrant, so calling the synchronized
        // executeShell from here does not block.
        String result = executeShell("pm install -r " + path, host);
        // A failed shell (null) and output without Success both count as failure.
        return result != null && result.contains("Success");
    }

    public static synchronized void disconnect(String host) {
        Connection connection = connections.remove(host);
        if (connection != null) {
            try {
                // Close errors are ignored because the connection is already out of the map.
                connection.socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static Connection connect(String host) throws IOException {
        // A new Connection does its handshake in the constructor, so only connections that
        // finished CNXN are ever stored.
        Connection connection = connections.get(host);
        if (connection == null) {
            connection = new Connection(host);
            connections.put(host, connection);
        }
        return connection;
    }

    private static final class Connection {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        /**
         * Payload limit agreed in the handshake; push sizes its chunks by it.
         */
        int maxData;
        /**
         * Local stream ids start at 1, so the 0 sent as remote id in OPEN never names a stream.
         */
        int lastId;
        // the last message read
        int command;
        int arg0;
        int arg1;
        byte[] payload;

        Connection(String host) throws IOException {
            socket = new Socket();
            // Connecting waits at most 5 s; every later read gives up after 30 s with
            // SocketTimeoutException, an IOException, so a silent device ends in disconnect.
            socket.connect(new InetSocketAddress(host, PORT), 5000);
            socket.setSoTimeout(30000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new BufferedOutputStream(socket.getOutputStream());
            try {
                // arg0 is the protocol version and arg1 the largest payload this side accepts.
                send(CNXN, VERSION, MAX_DATA, "host::\0".getBytes(UTF8));
                // Only the very next message is checked; anything but CNXN fails the handshake.
                read();
                if (command != CNXN) {
                    throw new IOException("adb: no CNXN from " + host);
                }
            } catch (IOException e) {
                // The Connection is never stored after a failed handshake, so its socket has to be
                // closed here.
                socket.close();
                throw e;
            }
            // Example: a device offering 262144 gives 4096; one offering 1024 gives 1024.
            maxData = Math.min(arg1, MAX_DATA);
        }

        byte[] shell(String cmd) throws IOException {
            int local = ++lastId;
            int remote = open("shell:" + cmd, local);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while (true) {
                // Any other message for this stream, such as a stray OKAY, falls through and the
                // loop reads again.
                readFor(local);
                if (command == WRTE) {
                    output.write(payload);
                    // Each WRTE must be acknowledged before the device sends more output.
                    send(OKAY, local, remote, null);
                } else if (command == CLSE) {
                    // Answering CLSE completes the close on both sides before the output is
                    // returned.
                    send(CLSE, local, remote, null);
                    return output.toByteArray();
                }
            }
        }

        boolean push(String path, InputStream apk) throws IOException {
            int local = ++lastId;
            int remote = open("sync:", local);
            // 33188 is 0100644, a regular file readable by all
            byte[] name = (path + ",33188").getBytes(UTF8);
            // SEND carries the byte length of the "path,mode" text followed by the text itself.
            write(local, remote, syncRequest("SEND", name.length, name, name.length));
            // 8 bytes are left for the sync header (4-byte id plus 4-byte length), so a DATA
            // request never exceeds maxData: with 4096, chunks are 4088 bytes.
            byte[] chunk = new byte[maxData - 8];
            int n;
            // Each chunk waits for the device's OKAY in write, so at most one message is ever
            // unacknowledged.
            while ((n = apk.read(chunk)) > 0) {
                write(local, remote, syncRequest("DATA", n, chunk, n));
            }
            // DONE's value is the file's modification time in seconds since the epoch; it carries
            // no data.
            write(local, remote, syncRequest("DONE", (int) (System.currentTimeMillis() / 1000), null, 0));
            do {
                readFor(local);
            } while (command != WRTE && command != CLSE);
            // The sync reply's payload starts with OKAY on success; any other reply, or a CLSE,
            // counts as failure.
            boolean ok = command == WRTE && new String(payload, UTF8).startsWith("OKAY");
            if (command == WRTE) {
                send(OKAY, local, remote, null);
            }
            send(CLSE, local, remote, null);
            return ok;
        }

        /**
         * Returns the device's id for the new stream.
         */
        private int open(String service, int local) throws IOException {
            // Remote id is 0 because the device has not named its side yet; the service name is
            // sent NUL-terminated.
            send(OPEN, local, 0, (service + "\0").getBytes(UTF8));
            do {
                readFor(local);
            } while (command != OKAY && command != CLSE);
            if (command == CLSE) {
                throw new IOException("adb: " + service + " refused");
            }
            // In the device's OKAY, arg0 is its id for the stream and arg1 echoes the local id.
            return arg0;
        }

        /**
         * Sends one WRTE and waits for the device's OKAY.
         */
        private void write(int local, int remote, byte[] data) throws IOException {
            send(WRTE, local, remote, data);
            do {
                readFor(local);
            } while (command != OKAY && command != CLSE);
            if (command == CLSE) {
                throw new IOException("adb: stream closed");
            }
        }

        private static byte[] syncRequest(String id, int value, byte[] data, int length) {
            // Layout is the 4-byte id, a little-endian int, then the data: a DATA request with 100
            // bytes is 108 bytes long.
            ByteBuffer buffer = ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(id.getBytes(UTF8)).putInt(value);
            if (length > 0) {
                buffer.put(data, 0, length);
            }
            return buffer.array();
        }

        /**
         * Reads messages until one for the given local stream; the CLSE left over from an earlier
         * stream is skipped.
         */
        private void readFor(int local) throws IOException {
            do {
                read();
            } while (arg1 != local);
        }

        private void read() throws IOException {
            byte[] header = new byte[24];
            // readFully blocks until all 24 header bytes arrive and throws EOFException if the
            // socket closes first.
            in.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // The header is read as little-endian ints in the order command, arg0, arg1, then
            // payload length.
            command = buffer.getInt();
            arg0 = buffer.getInt();
            arg1 = buffer.getInt();
            payload = new byte[buffer.getInt()];
            in.readFully(payload);
        }

        private void send(int cmd, int a0, int a1, byte[] data) throws IOException {
            int length = data == null ? 0 : data.length;
            int sum = 0;
            // Bytes are summed unsigned: a payload of 0x01 and 0xff gives 256.
            for (int i = 0; i < length; i++) {
                sum += data[i] & 0xff;
            }
            ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
            // Header order is command, arg0, arg1, length, checksum, then the command with all
            // bits flipped.
            buffer.putInt(cmd).putInt(a0).putInt(a1).putInt(length).putInt(sum).putInt(~cmd);
            if (length > 0) {
                buffer.put(data);
            }
            out.write(buffer.array());
            // Flushing per message makes the device see it before this side blocks waiting for the
            // reply.
            out.flush();
        }
    }
}

package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The TV box stand-in's side of the helper's UDP protocol: datagrams of six big-endian ints
 * (47123, 20120222, type, arg1, arg2, length) and length bytes of data, on UDP 12305 and 12303
 * of the box's address. A discovery (2073) is answered with the box's announce (2080 from 12305,
 * 2096 from 12303); every packet is recorded as "udp type port=.. arg1=.. arg2=.. data=..", a key
 * (2081: arg1 the key code, arg2 its action) as "udp key=NAME" too and a pointer move (2088) as
 * "udp pointer x=.. y=..".
 * <p>
 * Loopback carries no discovery broadcast to answer, so the box announces itself to the phone
 * when it starts and then, unless its helper is quiet ({@link TvBox#announces}), every second
 * until the phone talks to it (any packet or helper request), as a helper on a LAN answers each
 * search; from then on it sends the phone its
 * heartbeat (2103: helper version, memory used, total memory) every second.
 */
class OwnProtocol implements TvBox.Service {
    static final int MAGIC1 = 47123;
    static final int MAGIC2 = 20120222;

    private TvBox box;
    private DatagramSocket device;
    private DatagramSocket helper;

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        device = bind(box, TvBox.PORT);
        helper = bind(box, TvBox.HELPER_PORT);
        listen(device);
        listen(helper);
        announce();
        Thread t = new Thread("tv-heartbeat") {
            @Override
            public void run() {
                while (!device.isClosed()) {
                    try {
                        Thread.sleep(1000);
                        if (!box.heard && box.announces) {
                            announce();
                        } else if (box.heard) {
                            box.send(2103, 0, 0, ByteBuffer.allocate(12).putInt(box.version).putInt(box.memory)
                                    .putInt(box.totalMemory).array());
                        }
                    } catch (IOException | InterruptedException e) {
                        // closed
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * A UDP socket on the port of the box's address, bound with address reuse, so that it can share
     * the port number with the phone's own socket on this machine (Skyworth's 1980).
     */
    static DatagramSocket bind(TvBox box, int port) throws SocketException, IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(box.address(), port));
        return socket;
    }

    private void listen(final DatagramSocket socket) {
        Thread t = new Thread("tv-udp-" + socket.getLocalPort()) {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                while (!socket.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(p);
                        handle(socket, p);
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void handle(DatagramSocket socket, DatagramPacket p) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength());
        if (p.getLength() < 24 || b.getInt() != MAGIC1 || b.getInt() != MAGIC2) {
            box.record("udp", "garbage " + p.getLength() + " bytes on " + socket.getLocalPort());
            return;
        }
        box.heard = true;
        int type = b.getInt();
        int arg1 = b.getInt();
        int arg2 = b.getInt();
        int length = Math.min(b.getInt(), b.remaining());
        byte[] data = new byte[Math.max(length, 0)];
        b.get(data);
        box.record("udp", type + " port=" + socket.getLocalPort() + " arg1=" + arg1 + " arg2=" + arg2
                + " data=" + data.length);
        if (type == 2073) {
            if (socket == device) {
                send(p.getAddress(), p.getPort(), 2080, 0, versionWord(), detail());
            } else {
                sendFrom(helper, p.getAddress(), p.getPort(), 2096, TvBox.PORT, versionWord(),
                        box.name.getBytes(StandardCharsets.UTF_8));
            }
        } else if (type == 2081) {
            box.key("udp", arg1, arg2);
        } else if (type == 2088) {
            box.record("udp", "pointer x=" + Float.intBitsToFloat(arg1) + " y=" + Float.intBitsToFloat(arg2));
        }
    }

    /** arg2 of an announce: 1321 in the upper 16 bits marks the low byte as the helper version. */
    int versionWord() {
        return (1321 << 16) | (box.version & 0xFF);
    }

    /** The announce payload of helpers from version 38 on: six length-prefixed UTF-8 texts. */
    byte[] detail() throws IOException {
        return texts(box.name, box.model, box.brand, box.module, box.primaryId, box.secondaryId);
    }

    /** Texts as the helper frames them: each a big-endian int length, then its UTF-8 bytes. */
    static byte[] texts(String... texts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String s : texts) {
            byte[] text = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(text.length);
            out.write(text);
        }
        return bytes.toByteArray();
    }

    /** Announces the box to the phone (2080), as the helper does when it starts; no helper, no announce. */
    void announce() throws IOException {
        if (box.version > 0) {
            send(box.phone, TvBox.PHONE_PORT, 2080, 0, versionWord(), detail());
        }
    }

    void send(InetAddress to, int port, int type, int arg1, int arg2, byte[] data) throws IOException {
        sendFrom(device, to, port, type, arg1, arg2, data);
    }

    private static void sendFrom(DatagramSocket socket, InetAddress to, int port, int type, int arg1, int arg2,
            byte[] data) throws IOException {
        byte[] payload = data == null ? new byte[0] : data;
        ByteBuffer b = ByteBuffer.allocate(24 + payload.length);
        b.putInt(MAGIC1).putInt(MAGIC2).putInt(type).putInt(arg1).putInt(arg2).putInt(payload.length).put(payload);
        socket.send(new DatagramPacket(b.array(), b.capacity(), to, port));
    }

    @Override
    public void close() {
        device.close();
        helper.close();
    }
}

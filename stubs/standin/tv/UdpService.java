package standin.tv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * A vendor protocol over UDP on one port of the box's address: each datagram is handed on as text.
 * The socket allows address reuse ({@link OwnProtocol#bind}).
 */
abstract class UdpService implements TvBox.Service {
    final int port;
    TvBox box;
    DatagramSocket socket;

    UdpService(int port) {
        this.port = port;
    }

    /** One datagram from the phone, its bytes as UTF-8 text. */
    abstract void receive(DatagramPacket packet, String text) throws IOException;

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        socket = OwnProtocol.bind(box, port);
        TcpService.thread("tv-udp-" + port, new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        receive(packet, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    /** Answers the datagram from this port. */
    void reply(DatagramPacket to, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
    }

    @Override
    public void close() {
        socket.close();
    }
}

package standin.tv;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ali's TV helper protocol (TCP 13510), as the box speaks it: frames of four big-endian ints
 * (130311, session, type, total length with these 16 bytes) and a body. A handshake (10000: the
 * client's JSON, after its byte count) is answered with a header carrying a new session id; then
 * come heartbeats (10200: a sequence number) and keys (10500: the key code and a value).
 */
final class AliProtocol extends TcpService {
    static final int MAGIC = 130311;
    private final AtomicInteger sessions = new AtomicInteger();

    AliProtocol() {
        super(13510);
    }

    @Override
    void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int magic = in.readInt();
            int session = in.readInt();
            int type = in.readInt();
            byte[] body = new byte[in.readInt() - 16];
            in.readFully(body);
            if (magic != MAGIC) {
                box.record("ali", "garbage");
                return;
            }
            ByteBuffer b = ByteBuffer.wrap(body);
            if (type == 10000) {
                byte[] json = new byte[b.getInt()];
                b.get(json);
                int id = sessions.incrementAndGet();
                box.record("ali", "handshake " + new String(json, StandardCharsets.UTF_8) + " session=" + id);
                socket.getOutputStream().write(ByteBuffer.allocate(16).putInt(MAGIC).putInt(id).putInt(10000).putInt(16).array());
            } else if (type == 10200) {
                box.record("ali", "heartbeat session=" + session + " seq=" + b.getInt());
            } else if (type == 10500) {
                box.key("ali", b.getInt(), 0);
            } else {
                box.record("ali", "type " + type);
            }
        }
    }
}

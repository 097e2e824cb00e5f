package standin.tv;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Konka's remote control (TCP 8001), as the box speaks it: each key comes as two frames of two
 * big-endian ints, the key code and its action (0 down, 1 up); the key counts when it goes down.
 */
final class KonkaProtocol extends TcpService {

    KonkaProtocol() {
        super(8001);
    }

    @Override
    void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int code = in.readInt();
            if (in.readInt() == 0) {
                box.key("konka", code, 0);
            }
        }
    }
}

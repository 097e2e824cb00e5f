package standin.tv;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The iQiyi box's remote control (TCP 39621), as the box speaks it: each key is one ASCII digit,
 * 1 home, 2 center, 3 back, 4 menu, 5 to 8 up, down, left and right.
 */
final class IqiyiProtocol extends TcpService {
    static final String[] KEYS = {"1", "HOME", "2", "DPAD_CENTER", "3", "BACK", "4", "MENU", "5", "DPAD_UP",
            "6", "DPAD_DOWN", "7", "DPAD_LEFT", "8", "DPAD_RIGHT"};

    IqiyiProtocol() {
        super(39621);
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        for (int c; (c = in.read()) >= 0; ) {
            box.key("iqiyi", Keys.code(KEYS, String.valueOf((char) c)), 0);
        }
    }
}

package standin.tv;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCL's remote control (TCP 6553), as the box speaks it: each key is a big-endian int byte count
 * and that many ASCII bytes, "149>>N", N naming the key.
 */
final class TclProtocol extends TcpService {
    static final String[] KEYS = {"19", "HOME", "16", "BACK", "10", "0", "1", "1", "2", "2", "3", "3", "4", "4",
            "5", "5", "6", "6", "7", "7", "8", "8", "9", "9", "11", "DPAD_UP", "12", "DPAD_DOWN", "13", "DPAD_LEFT",
            "14", "DPAD_RIGHT", "15", "DPAD_CENTER", "21", "VOLUME_UP", "22", "VOLUME_DOWN", "20", "POWER",
            "18", "MENU", "23", "VOLUME_MUTE"};

    TclProtocol() {
        super(6553);
    }

    @Override
    void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] message = new byte[in.readInt()];
            in.readFully(message);
            String text = new String(message, StandardCharsets.US_ASCII);
            if (text.startsWith("149>>")) {
                box.key("tcl", Keys.code(KEYS, text.substring(5)), 0);
            } else {
                box.record("tcl", "unknown " + text);
            }
        }
    }
}

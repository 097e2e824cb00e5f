package standin.tv;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Changhong's remote control (TCP 7766, and one UDP datagram "auto" to the same port when the
 * phone connects), as the box speaks it: each key is its number as ASCII digits, with nothing
 * between keys; what arrives in one read is split into known numbers, two digits first.
 */
final class ChanghongProtocol extends TcpService {
    static final String[] KEYS = {"20", "DPAD_LEFT", "18", "DPAD_UP", "21", "DPAD_RIGHT", "19", "DPAD_DOWN",
            "65", "HOME", "24", "BACK", "25", "VOLUME_UP", "26", "VOLUME_DOWN", "17", "MENU", "10", "POWER",
            "22", "DPAD_CENTER", "11", "VOLUME_MUTE", "0", "0", "1", "1", "2", "2", "3", "3", "4", "4", "5", "5",
            "6", "6", "7", "7", "8", "8", "9", "9"};
    private final UdpService udp = new UdpService(7766) {
        @Override
        void receive(DatagramPacket packet, String text) {
            box.record("changhong", "udp " + text);
        }
    };

    ChanghongProtocol() {
        super(7766);
    }

    @Override
    public void start(TvBox box) throws IOException {
        super.start(box);
        udp.start(box);
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            String text = new String(buffer, 0, n, StandardCharsets.US_ASCII);
            for (int i = 0; i < text.length(); ) {
                int size = i + 2 <= text.length() && Keys.code(KEYS, text.substring(i, i + 2)) != 0 ? 2 : 1;
                box.key("changhong", Keys.code(KEYS, text.substring(i, i + size)), 0);
                i += size;
            }
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        udp.close();
    }
}

package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;

import standin.Http;

/**
 * The Xiaomi box's remote control, as the box speaks it: key frames on TCP 6091 (68 bytes each:
 * the key code and its action, 0 down or 1 up, as big-endian ints, then zeros; the key counts when
 * it goes down) and the HTTP controller on 6095 ({@code /controller?action=imequery} answers 200;
 * {@code action=keyevent&keycode=NAME} presses the named key, recorded by "xiaomi http").
 */
final class XiaomiProtocol extends TcpService implements HttpHandler {
    /** The controller's key names and the keys they press. */
    static final String[] KEYS = {"enter", "DPAD_CENTER", "power", "POWER", "up", "DPAD_UP", "down", "DPAD_DOWN",
            "left", "DPAD_LEFT", "right", "DPAD_RIGHT", "back", "BACK", "home", "HOME", "menu", "MENU",
            "volumedown", "VOLUME_DOWN", "volumeup", "VOLUME_UP"};
    private HttpServer http;

    XiaomiProtocol() {
        super(6091);
    }

    @Override
    public void start(TvBox box) throws IOException {
        super.start(box);
        http = HttpServer.create(new InetSocketAddress(box.address(), 6095), 16);
        http.createContext("/controller", this);
        http.start();
    }

    @Override
    void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] frame = new byte[68];
        while (true) {
            in.readFully(frame);
            ByteBuffer b = ByteBuffer.wrap(frame);
            int code = b.getInt();
            if (b.getInt() == 0) {
                box.key("xiaomi", code, 0);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.decode(exchange.getRequestURI().getRawQuery());
        String action = query.get("action");
        int key = Keys.code(KEYS, String.valueOf(query.get("keycode")));
        if ("imequery".equals(action)) {
            box.record("xiaomi http", "imequery");
            Http.text(exchange, 200, "ok");
        } else if ("keyevent".equals(action) && key != 0) {
            box.key("xiaomi http", key, 0);
            Http.text(exchange, 200, "ok");
        } else {
            box.record("xiaomi http", "unknown " + exchange.getRequestURI().getRawQuery());
            Http.text(exchange, 404, "unknown action");
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        http.stop(0);
    }
}

package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Http;

/**
 * The Baidu box's UPnP key service (HTTP on 4004), as the box speaks it: a SOAP KeyEvent posted to
 * /AVTransport (the body may come chunked), with the key's name and its action, down or up; the
 * key counts when it goes down.
 */
final class BaiduUpnp implements TvBox.Service, HttpHandler {
    static final String[] KEYS = {"DPAD_UP", "DPAD_UP", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_LEFT",
            "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER", "WASU_HOME", "HOME", "SETTINGS", "MENU",
            "VOLUME_UP", "VOLUME_UP", "VOLUME_DOWN", "VOLUME_DOWN", "BACK", "BACK"};
    private static final Pattern KEY_EVENT = Pattern.compile("<keyCode>(.*?)</keyCode>\\s*<keyAction>(.*?)</keyAction>");
    private TvBox box;
    private HttpServer server;

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        server = HttpServer.create(new InetSocketAddress(box.address(), 4004), 16);
        server.createContext("/AVTransport", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = KEY_EVENT.matcher(new String(Http.body(exchange), StandardCharsets.UTF_8));
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
        // A UPnP service answers an action with a SOAP response envelope, and a failure with a
        // SOAP fault; this stub answers success with 200 and an empty body, and failure with 500
        // and plain text.
        if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.endsWith("#KeyEvent") || !m.find()) {
            box.record("baidu", "bad request");
            Http.text(exchange, 500, "bad request");
            return;
        }
        if (m.group(2).equals("down")) {
            box.key("baidu", Keys.code(KEYS, m.group(1)), 0);
        } else {
            box.record("baidu", m.group(1) + " " + m.group(2));
        }
        Http.text(exchange, 200, "");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

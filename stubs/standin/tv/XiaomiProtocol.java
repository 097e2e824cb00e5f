package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import standin.Http;

/**
 * The Xiaomi box's own system, as the box speaks it (a device this machine lacks). Its remote
 * control: key frames on TCP 6091 (68 bytes each: the key code and its action, 0 down or 1 up, as
 * big-endian ints, then zeros; the key counts when it comes up again) and the HTTP controller on 6095
 * ({@code /controller?action=imequery} answers 200; {@code action=keyevent&keycode=NAME} presses
 * the named key, recorded by "xiaomi http"). What the phone uses to put the helper on it: TCP 6093
 * (control: frames of a 16-byte header whose bytes 8-11 give the length of what follows; an
 * openApp call is answered with its methodReturn) and HTTP 6095: request?action=isAlive (the
 * platform), the install session (phoneAppInstall: getSessionId, closeSessionDialogue, and the
 * upload with that session; phoneAppInstallV2: checkSessionId and the upload with the check code
 * the screen shows) and a file pushed to /number, the number the screen shows. An upload is one
 * multipart part; the box installs it when it is an APK. Recorded as "xiaomi ...".
 */
final class XiaomiProtocol extends TcpService implements HttpHandler {
    /** The controller's key names and the keys they press. */
    static final String[] KEYS = {"enter", "DPAD_CENTER", "power", "POWER", "up", "DPAD_UP", "down", "DPAD_DOWN",
            "left", "DPAD_LEFT", "right", "DPAD_RIGHT", "back", "BACK", "home", "HOME", "menu", "MENU",
            "volumedown", "VOLUME_DOWN", "volumeup", "VOLUME_UP"};
    private HttpServer http;
    /** The install session the box opened, until an upload uses it. */
    private volatile String session;
    /** The control connection (6093): frames whose header's bytes 8-11 give the length that follows. */
    private final TcpService control = new TcpService(6093) {
        @Override
        void serve(Socket socket) throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[16];
            while (true) {
                in.readFully(header);
                byte[] payload = new byte[ByteBuffer.wrap(header, 8, 4).getInt()];
                in.readFully(payload);
                if (payload.length > 12 && header[12] == 4) {
                    call(socket.getOutputStream(), payload);
                }
            }
        }
    };

    XiaomiProtocol() {
        super(6091);
    }

    @Override
    public void start(TvBox box) throws IOException {
        super.start(box);
        control.start(box);
        http = HttpServer.create(new InetSocketAddress(box.address(), 6095), 16);
        http.createContext("/controller", this);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                system(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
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
            if (b.getInt() == 1) {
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

    /** One control message: its JSON after three ints (its length, a sequence, the request id's length). */
    private void call(OutputStream out, byte[] payload) throws IOException {
        int length = ByteBuffer.wrap(payload).getInt();
        JsonObject message = new JsonParser().parse(new String(payload, 12, length, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject method = message.getAsJsonObject("control").getAsJsonObject("method");
        JsonArray args = method.getAsJsonObject("methodCall").getAsJsonArray("args");
        String pkg = args.get(args.size() - 1).getAsString();
        boolean opened = Apps.installed(box, pkg);
        box.record("xiaomi", method.get("methodName").getAsString() + " " + pkg + (opened ? "" : " failed"));
        JsonObject result = new JsonObject();
        result.addProperty("status", opened ? 0 : 1);
        result.addProperty("error_msg", opened ? "" : "openApp failed");
        method.remove("methodCall");
        method.add("methodReturn", result);
        byte[] reply = message.toString().getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(16 + reply.length).put(new byte[] {0x55, 0x10, 0, 0, 0, 0, 0, 0x10})
                .putInt(reply.length).put(new byte[] {4, 2, 4, 2}).put(reply).array());
        out.flush();
    }

    /** The system's install endpoints on 6095. */
    private void system(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = Http.decode(exchange.getRequestURI().getRawQuery());
            box.record("xiaomi", exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if ("POST".equals(exchange.getRequestMethod())) {
                upload(exchange, path, query);
            } else if (path.equals("/request") && "isAlive".equals(query.get("action"))) {
                Http.json(exchange, "{\"data\":{\"platform\":" + box.platform + "}}");
            } else if (path.equals("/phoneAppInstallV2") && "checkSessionId".equals(query.get("query"))) {
                // a box that shows no check code has nothing to check
                Http.text(exchange, 200, box.checkCode == null ? ""
                        : "{\"data_status\":" + (box.checkCode.equals(query.get("session")) ? 200 : 401) + "}");
            } else if (path.equals("/phoneAppInstall") && "getSessionId".equals(query.get("query"))) {
                session = UUID.randomUUID().toString();
                Http.json(exchange, "{\"session_id\":\"" + session + "\"}");
            } else if (path.equals("/phoneAppInstall") && "closeSessionDialogue".equals(query.get("query"))) {
                Http.json(exchange, "{\"data_status\":" + (session != null ? 200 : 404) + "}");
            } else {
                Http.text(exchange, 404, "not found");
            }
        } catch (IOException | RuntimeException e) {
            box.record("xiaomi", "error " + e);
            Http.text(exchange, 500, String.valueOf(e));
        }
    }

    private void upload(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Map<String, byte[]> parts = Http.multipart(exchange.getRequestHeaders().getFirst("Content-Type"), Http.body(exchange));
        if (path.equals("/" + box.pushNumber)) {
            byte[] file = parts.get("file");
            boolean installed = file != null && Apps.install(box, file) != null;
            Http.json(exchange, "{\"fail_id\":" + (installed ? -1 : 0) + ",\"upload_success\":" + installed + "}");
            return;
        }
        String key = path.equals("/phoneAppInstall") ? session : path.equals("/phoneAppInstallV2") ? box.checkCode : null;
        if (key == null || !key.equals(query.get("session"))) {
            Http.text(exchange, 403, "no such session");
        } else if (!parts.containsKey("Filedata") || Apps.install(box, parts.get("Filedata")) == null) {
            Http.text(exchange, 400, "no APK");
        } else {
            session = null;
            Http.text(exchange, 200, "ok");
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        control.close();
        http.stop(0);
    }
}

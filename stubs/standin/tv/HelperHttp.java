package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import standin.Http;

/**
 * The TV box stand-in's helper HTTP server: {@code http://<box>:<PORT>?action=<name>&...}, with no
 * path. Each action is an {@link Action} in {@link #actions}; every request is recorded as
 * "http action rawquery", and an unknown action gets 404.
 */
class HelperHttp implements TvBox.Service, HttpHandler {
    /** One helper action. query holds the decoded parameters, raw the query as it came. */
    interface Action {
        void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException;
    }

    final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
    private TvBox box;
    private HttpServer server;

    HelperHttp() {
        actions.put("getversion", new Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                Http.text(exchange, 200, String.valueOf(box.version));
            }
        });
        Apps.register(actions);
        PushScreen.register(actions);
        Tools.register(actions);
        Vod.register(actions);
        Status.register(actions);
    }

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        server = HttpServer.create(new InetSocketAddress(box.address(), TvBox.PORT), 16);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = Http.decode(raw);
            String name = query.get("action");
            box.heard = true;
            box.record("http", name + " " + (raw == null ? "" : raw));
            Action action = name == null ? null : actions.get(name);
            if (action == null) {
                Http.text(exchange, 404, "unknown action");
            } else {
                action.handle(box, query, raw, exchange);
            }
        } catch (IOException | RuntimeException e) {
            box.record("http", "error " + e);
            Http.text(exchange, 500, String.valueOf(e));
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

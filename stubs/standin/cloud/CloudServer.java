package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import standin.Http;

/**
 * Stand-in for the app's cloud backend (its servers are not on this machine): one small HTTP
 * server on 127.0.0.1:80, where the `hosts` file points every host name the app uses. It serves
 * the endpoints from the data files in stubs/standin/cloud/data and computes each answer from the
 * request (filtering, searching, paging).
 * <p>
 * Each endpoint is a {@link Route} under its path in {@link #routes}; a route may also be
 * registered as "host/path" where two hosts share a path. Every request is recorded as
 * "METHOD host path?query"; an unknown path gets 404.
 * <p>
 * Run alone: {@code java standin.cloud.CloudServer} (see the README); tests and the start command
 * call {@link #start()} and {@link #stop()} in-process.
 */
public class CloudServer implements HttpHandler {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;

    /** One endpoint. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    /** A request with its decoded query and form parameters. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        /** The url-encoded form of a POST; empty otherwise. */
        public final Map<String, String> form;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = Http.decode(exchange.getRequestURI().getRawQuery());
            body = Http.body(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? Http.decode(new String(body, StandardCharsets.UTF_8)) : Collections.<String, String>emptyMap();
        }

        /** A query or form parameter, or def when absent. */
        public String param(String name, String def) {
            String v = query.containsKey(name) ? query.get(name) : form.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public void json(JsonElement json) throws IOException {
            Http.json(exchange, json.toString());
        }

        /** The envelope most endpoints answer in: {"status":0,"hash":..,"data":data}. */
        public void envelope(JsonElement data) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("hash", Integer.toHexString(data.toString().hashCode()));
            o.add("data", data);
            json(o);
        }

        public void bytes(String contentType, byte[] bytes) throws IOException {
            Http.reply(exchange, 200, contentType, bytes);
        }
    }

    public final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final File dataDir;
    private HttpServer server;

    public CloudServer() {
        this(new File(System.getProperty("standin.cloud.data", "stubs/standin/cloud/data")));
    }

    public CloudServer(File dataDir) {
        this.dataDir = dataDir;
        AppStore.register(this);
        Video.register(this);
        Live.register(this);
        Search.register(this);
        Voice.register(this);
        Tucao.register(this);
        Install.register(this);
    }

    public CloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 32);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String raw = exchange.getRequestURI().getRawQuery();
            String line = exchange.getRequestMethod() + " " + request.host + request.path + (raw == null ? "" : "?" + raw);
            received.add(line);
            System.out.println("[cloud] " + line);
            Route route = routes.get(request.host + request.path);
            if (route == null) {
                route = routes.get(request.path);
            }
            if (route == null) {
                Http.text(exchange, 404, "Not Found");
            } else {
                route.handle(request);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[cloud] error " + e);
            Http.text(exchange, 500, String.valueOf(e));
        }
    }

    /** Every request so far, "METHOD host path?query". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** A data file, parsed. */
    public JsonElement data(String name) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(file(name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    public File file(String name) {
        return new File(dataDir, name);
    }

    /** The items from start on, at most num of them. */
    public static JsonArray page(JsonArray items, int start, int num) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(start, 0); i < items.size() && out.size() < num; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        new CloudServer().start();
        System.out.println("cloud stand-in on " + HOST + ":" + PORT + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}

package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.Http;
import standin.cloud.CloudServer;

/**
 * The TV box stand-in's MoreTV player control, on TCP {@link #PORT} of the box:
 * {@code http://<box>:12580/?Action=...}. pushplay (pSid, sSid, contentType) plays a programme's
 * episode, when the box has the MoreTV app (else "Request Err"), and brings the player to the
 * front; playControl (operate 1 play, 2 pause, 3 volume, 4 seek to param seconds, 9 definition)
 * changes what plays; heartbeat reports the player's state and what plays, and event 106 the
 * progress. The player keeps the state it was sent; the position runs on while it plays. The
 * programme's name and episodes come from the player's own catalogue, the cloud stand-in's
 * details. Every request is recorded as "player Action rawquery".
 */
class Player implements TvBox.Service, HttpHandler {
    static final int PORT = 12580;
    /** The length the player gives every episode, in seconds. */
    static final int LENGTH = 1500;

    private TvBox box;
    private HttpServer server;
    private String pSid;
    private String sSid;
    private String contentType;
    private JsonObject programme = new JsonObject();
    private boolean playing;
    private int position;
    private long since;
    private int volume = 5;
    private int definition = 1;

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        server = HttpServer.create(new InetSocketAddress(box.address(), PORT), 16);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = Http.decode(raw);
        String action = String.valueOf(query.get("Action"));
        box.record("player", action + " " + raw);
        if (action.equals("pushplay") && box.app(Vod.MORETV) != null) {
            pSid = query.get("pSid");
            sSid = query.get("sSid");
            contentType = query.get("contentType");
            programme = lookup();
            position = 0;
            play(true);
            Apps.toFront(box, box.app(Vod.MORETV));
            Http.text(exchange, 200, "ok");
        } else if (action.equals("playControl") && sSid != null) {
            int param = Integer.parseInt(query.get("param"));
            switch (Integer.parseInt(query.get("operate"))) {
                case 1:
                    play(true);
                    break;
                case 2:
                    play(false);
                    break;
                case 3:
                    volume = param;
                    break;
                case 4:
                    position = param;
                    since = System.currentTimeMillis();
                    break;
                default:
                    definition = param;
            }
            Http.text(exchange, 200, "ok");
        } else if (action.equals("heartbeat")) {
            Http.json(exchange, heartbeat().toString());
        } else if (action.equals("event") && sSid != null) {
            JsonObject sync = new JsonObject();
            sync.addProperty("pid", pSid);
            sync.addProperty("sid", sSid);
            sync.addProperty("playTime", position());
            sync.addProperty("totalTime", LENGTH);
            sync.addProperty("definition", definition);
            JsonObject reply = new JsonObject();
            reply.add("syncPlayData", sync);
            Http.json(exchange, reply.toString());
        } else {
            Http.text(exchange, 200, "Request Err");
        }
    }

    private void play(boolean play) {
        position = position();
        since = System.currentTimeMillis();
        playing = play;
    }

    /** Where the episode is, in seconds: it runs on while playing, and stops at the end. */
    private int position() {
        long run = playing ? (System.currentTimeMillis() - since) / 1000 : 0;
        return (int) Math.min(LENGTH, position + run);
    }

    /** status 1 with the play status (7 playing, 8 paused) and what plays; status 0 when nothing does. */
    private JsonObject heartbeat() {
        JsonObject beat = new JsonObject();
        beat.addProperty("status", sSid == null ? 0 : 1);
        if (sSid != null) {
            beat.addProperty("canPlayControl", 1);
            beat.addProperty("playStatus", playing ? 7 : 8);
            JsonObject metadata = new JsonObject();
            metadata.addProperty("sid", pSid);
            metadata.addProperty("contentType", contentType);
            metadata.addProperty("title", programme.has("itemname") ? programme.get("itemname").getAsString() : pSid);
            metadata.addProperty("volume", volume);
            JsonArray episodes = programme.has("episodes") ? programme.getAsJsonArray("episodes") : new JsonArray();
            metadata.addProperty("episodeCount", String.valueOf(episodes.size()));
            for (JsonElement e : episodes) {
                if (sSid.equals(e.getAsJsonObject().get("ssid").getAsString())) {
                    metadata.add("episode", e.getAsJsonObject().get("episode"));
                    metadata.add("episodeTitle", e.getAsJsonObject().get("title"));
                }
            }
            beat.add("metadata", metadata);
        }
        return beat;
    }

    /** The programme in the player's catalogue (the cloud's details by its page link), or nothing. */
    private JsonObject lookup() {
        try {
            String link = "page=detail&sid=" + pSid + "&contentType=" + contentType;
            JsonObject form = new JsonObject();
            form.addProperty("vid", link);
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + CloudServer.HOST + ":" + CloudServer.PORT
                    + "/dianbo/detail1").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("jsons=" + URLEncoder.encode(form.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("detail");
            }
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}

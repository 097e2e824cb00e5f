package standin.tv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.Http;

/**
 * The TV box stand-in's push to screen: the helper action pushscreen_new, whose "what" says what
 * the phone asks. 273 posts [{mimetype, filepath}] for the picture to show and its neighbours;
 * 274 posts [{filepath, mimetype}] for a video to play; 275 ends the showing. The box fetches
 * each named file from the phone's media server (server/CastController, on the phone's port
 * {@link #PHONE_MEDIA_PORT}): a picture with pull_image, a video with pull_video in byte ranges
 * of {@link #RANGE} bytes, as a player streams it. It records "pushscreen image path n bytes
 * type", "pushscreen video path n bytes in k ranges type" and "pushscreen stop"; a fetch the
 * phone refuses is recorded with its HTTP status.
 */
final class PushScreen {
    /** The port of the phone's media server. */
    static final int PHONE_MEDIA_PORT = 12820;
    static final int RANGE = 64 * 1024;

    private PushScreen() {
    }

    static void register(Map<String, HelperHttp.Action> actions) {
        actions.put("pushscreen_new", (box, query, raw, exchange) -> {
            String what = query.get("what");
            JsonElement files = "275".equals(what) ? null : new JsonParser().parse(new String(Http.body(exchange),
                    StandardCharsets.UTF_8));
            Http.text(exchange, 200, "success");
            if ("275".equals(what)) {
                box.record("pushscreen", "stop");
                return;
            }
            for (JsonElement e : files.getAsJsonArray()) {
                JsonObject file = e.getAsJsonObject();
                if (!file.has("filepath")) {
                    continue;
                }
                String path = file.get("filepath").getAsString();
                String mime = file.get("mimetype").getAsString();
                if ("274".equals(what)) {
                    video(box, path);
                } else {
                    image(box, path, mime);
                }
            }
        });
    }

    private static HttpURLConnection open(TvBox box, String query) throws IOException {
        return (HttpURLConnection) new URL("http://" + box.phone.getHostAddress() + ":" + PHONE_MEDIA_PORT + "/?"
                + query).openConnection();
    }

    private static void image(TvBox box, String path, String mime) throws IOException {
        HttpURLConnection c = open(box, "action=pull_image&imagepath=" + URLEncoder.encode(path, "UTF-8")
                + "&mimetype=" + URLEncoder.encode(mime, "UTF-8"));
        if (c.getResponseCode() != 200) {
            box.record("pushscreen", "image " + path + " refused " + c.getResponseCode());
            return;
        }
        box.record("pushscreen", "image " + path + " " + read(c.getInputStream()) + " bytes " + c.getContentType());
    }

    /** Streams the video range by range until the phone's Content-Range says it has all of it. */
    private static void video(TvBox box, String path) throws IOException {
        long got = 0;
        long total = Long.MAX_VALUE;
        int ranges = 0;
        String type = null;
        while (got < total) {
            HttpURLConnection c = open(box, "action=pull_video&videopath=" + URLEncoder.encode(path, "UTF-8"));
            c.setRequestProperty("Range", "bytes=" + got + "-" + (got + RANGE - 1));
            if (c.getResponseCode() != 206) {
                box.record("pushscreen", "video " + path + " refused " + c.getResponseCode());
                return;
            }
            String range = c.getHeaderField("Content-Range");
            total = Long.parseLong(range.substring(range.indexOf('/') + 1));
            type = c.getContentType();
            got += read(c.getInputStream());
            ranges++;
        }
        box.record("pushscreen", "video " + path + " " + got + " bytes in " + ranges + " ranges " + type);
    }

    private static long read(InputStream in) throws IOException {
        long n = 0;
        byte[] buffer = new byte[8192];
        try (InputStream i = in) {
            for (int r; (r = i.read(buffer)) > 0; ) {
                n += r;
            }
        }
        return n;
    }
}

package standin.tv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Http;

/**
 * The helper's tools on the TV box stand-in, from the box's own state: clean (ends the apps in
 * the background: memory in use falls to the system's share and the app in front's; event 2101
 * with memory before and after), clean_cache (empties the cache; event 2102 with the bytes freed
 * and left), screenshot (a PNG of what the screen shows: the app in front in its icon's colour,
 * or the home screen's tiles), childlock (the lock timer in minutes, 0 unlocks) and intent (a
 * posted app: opened when installed, "success"; otherwise installed, "install").
 */
final class Tools {
    /** Memory (MB) the system keeps in use, and what the app in front keeps. */
    static final int SYSTEM_MEMORY = 310;
    static final int APP_MEMORY = 90;

    private Tools() {
    }

    static void register(Map<String, HelperHttp.Action> actions) {
        actions.put("clean", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                int before = box.memory;
                box.memory = Math.min(before, SYSTEM_MEMORY + (box.foreground == null ? 0 : APP_MEMORY));
                Http.text(exchange, 200, "success");
                box.send(2101, before, box.memory, null);
            }
        });
        actions.put("clean_cache", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                long freed = box.cache;
                box.cache = 0;
                Http.text(exchange, 200, "success");
                box.send(2102, (int) freed, (int) box.cache, null);
            }
        });
        actions.put("screenshot", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x20, 0x28, 0x40));
                g.fillRect(0, 0, 640, 360);
                if (box.foreground != null) {
                    g.setColor(color(box.foreground));
                    g.fillRect(0, 40, 640, 320);
                } else {
                    int x = 40;
                    for (Apps.App app : box.apps) {
                        g.setColor(color(app.pkg));
                        g.fillRect(x, 140, 96, 96);
                        x += 120;
                    }
                }
                g.dispose();
                png(exchange, image);
            }
        });
        actions.put("childlock", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                box.childLock = Integer.parseInt(query.get("timer"));
                Http.text(exchange, 200, "success");
            }
        });
        actions.put("intent", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                JsonObject intent = new JsonParser().parse(new String(Http.body(exchange), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                String pkg = intent.get("p").getAsString();
                if (box.app(pkg) != null) {
                    box.foreground = pkg;
                    box.record("opened", pkg);
                    Http.text(exchange, 200, "success");
                } else {
                    box.apps.add(new Apps.App(pkg, intent.get("n").getAsString(), "1.0", "/data/app/" + pkg + "-1.apk"));
                    box.record("installed", pkg);
                    Http.text(exchange, 200, "install");
                }
            }
        });
    }

    /** Replies with the image as a PNG. */
    static void png(HttpExchange exchange, BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Http.reply(exchange, 200, "image/png", png.toByteArray());
    }

    /** The colour of an app's icon, which get_icon draws. */
    static Color color(String pkg) {
        return Color.getHSBColor((pkg.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
    }
}

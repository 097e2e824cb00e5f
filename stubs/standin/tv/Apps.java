package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Http;

/**
 * The TV box stand-in's installed apps and the helper actions on them: list (a JSON array of
 * {dir, pkg, label, version, inactive, size}), get_icon (a PNG, one solid colour per package) and
 * open (records the package as opened; 404 for a package the box lacks).
 */
final class Apps {
    /** One installed app. */
    static final class App {
        final String pkg;
        volatile String label;
        volatile String version;
        /** Where its APK lies: /system/app/.. for a preinstalled app, /data/app/.. otherwise. */
        volatile String dir;
        /** Installed and not opened yet. */
        volatile boolean inactive;
        final long installTime = System.currentTimeMillis();

        App(String pkg, String label, String version, String dir) {
            this.pkg = pkg;
            this.label = label;
            this.version = version;
            this.dir = dir;
        }
    }

    private Apps() {
    }

    static void register(Map<String, HelperHttp.Action> actions) {
        actions.put("list", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                JsonArray list = new JsonArray();
                for (App app : box.apps) {
                    JsonObject o = new JsonObject();
                    o.addProperty("dir", app.dir);
                    o.addProperty("pkg", app.pkg);
                    o.addProperty("label", app.label);
                    o.addProperty("version", app.version);
                    o.addProperty("inactive", app.inactive);
                    o.addProperty("size", app.installTime);
                    list.add(o);
                }
                Http.json(exchange, list.toString());
            }
        });
        actions.put("get_icon", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                App app = box.app(query.get("pkg"));
                if (app == null) {
                    Http.text(exchange, 404, "no such app");
                    return;
                }
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Color color = Color.getHSBColor((app.pkg.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
                for (int x = 0; x < 96; x++) {
                    for (int y = 0; y < 96; y++) {
                        image.setRGB(x, y, color.getRGB());
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                Http.reply(exchange, 200, "image/png", png.toByteArray());
            }
        });
        actions.put("open", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                App app = box.app(query.get("pkg"));
                if (app == null) {
                    Http.text(exchange, 404, "not installed");
                    return;
                }
                app.inactive = false;
                box.foreground = app.pkg;
                box.record("opened", app.pkg);
                Http.text(exchange, 200, "success");
            }
        });
    }
}

package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import standin.Http;

/**
 * The TV box stand-in's installed apps and the helper actions on them: list (a JSON array of
 * {dir, pkg, label, version, inactive, size}), get_icon (a PNG, one solid colour per package) and
 * open (brings it to the front, see {@link #toFront}; the running helper answers too; 404 for a
 * package the box lacks), install (downloads the APK at a URL, then lists the app it holds, or
 * updates it), voice_install_open
 * (installs, then opens), uninstall (answered with StatusCodes' words: success_uninstalled, or
 * failure for a preinstalled or unknown app) and uninstallsystemspp (removes a preinstalled app
 * too). A change of the list is told to the phone (2100).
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

    /** The helper's package. */
    static final String HELPER = "com.torvizo.wkhelper";
    /** The APK URLs being downloaded. */
    private static final Set<String> DOWNLOADING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private Apps() {
    }

    /**
     * Installs an APK, a zip whose AndroidManifest.xml names the package, version and label: the
     * helper's own (server.apk) gives the box the helper's versionCode, and the helper then
     * announces itself; any other app is listed, or updated where the box has it. Returns the
     * package, or null (recorded as refused) for a file that is no APK.
     */
    static String install(TvBox box, byte[] apk) throws IOException {
        Element manifest = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("AndroidManifest.xml")) {
                    manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip).getDocumentElement();
                    break;
                }
            }
        } catch (ParserConfigurationException | SAXException e) {
            manifest = null;
        }
        if (manifest == null) {
            box.record("refused", apk.length + " bytes: no APK");
            return null;
        }
        String pkg = manifest.getAttribute("package");
        String version = manifest.getAttribute("android:versionName");
        if (pkg.equals(HELPER)) {
            box.version = Integer.parseInt(manifest.getAttribute("android:versionCode"));
            box.record("installed", pkg + " " + box.version);
            box.announce();
            return pkg;
        }
        String label = ((Element) manifest.getElementsByTagName("application").item(0)).getAttribute("android:label");
        App app = box.app(pkg);
        if (app == null) {
            app = new App(pkg, label, version, "/data/app/" + pkg + "-1.apk");
            app.inactive = true;
            box.apps.add(app);
        } else {
            app.label = label;
            app.version = version;
        }
        box.record("installed", pkg + " " + version);
        box.send(2100, 0, 0, null);
        return pkg;
    }

    /**
     * Brings an installed app to the front, as the helper opens it; the helper tells the phone
     * which app is in front (2099: label, package and version, then an int).
     */
    static void toFront(TvBox box, App app) throws IOException {
        app.inactive = false;
        box.foreground = app.pkg;
        box.record("opened", app.pkg);
        byte[] texts = OwnProtocol.texts(app.label, app.pkg, app.version);
        box.send(2099, 0, 0, ByteBuffer.allocate(texts.length + 4).put(texts).putInt(0).array());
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
                Color color = Tools.color(app.pkg);
                for (int x = 0; x < 96; x++) {
                    for (int y = 0; y < 96; y++) {
                        image.setRGB(x, y, color.getRGB());
                    }
                }
                Tools.png(exchange, image);
            }
        });
        // The box downloads the APK at url and installs it in the background; the reply says
        // "installed" when pkg names an app it has, "inqueue" while url is downloading, and
        // "enqueued" otherwise. Once installed it tells the phone that its apps changed (2100).
        actions.put("install", new HelperHttp.Action() {
            @Override
            public void handle(final TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                final String url = query.get("url");
                if (box.app(query.get("pkg")) != null) {
                    Http.text(exchange, 200, "installed");
                } else if (url == null || !DOWNLOADING.add(url)) {
                    Http.text(exchange, 200, "inqueue");
                } else {
                    Http.text(exchange, 200, "enqueued");
                    new Thread("tv-install") {
                        @Override
                        public void run() {
                            try {
                                install(box, Http.read(new URL(url).openStream()));
                            } catch (Exception e) {
                                box.record("install", "failed " + url + " " + e);
                            } finally {
                                DOWNLOADING.remove(url);
                            }
                        }
                    }.start();
                }
            }
        });
        // A voice command's app that the box lacks: it downloads the APK at url, installs it and
        // opens it, in the background.
        actions.put("voice_install_open", new HelperHttp.Action() {
            @Override
            public void handle(final TvBox box, final Map<String, String> query, String raw, HttpExchange exchange)
                    throws IOException {
                Http.text(exchange, 200, "success");
                new Thread("tv-voice-install") {
                    @Override
                    public void run() {
                        try {
                            install(box, Http.read(new URL(query.get("url")).openStream()));
                            toFront(box, box.app(query.get("pkg")));
                        } catch (Exception e) {
                            box.record("install", "failed " + query.get("url") + " " + e);
                        }
                    }
                }.start();
            }
        });
        actions.put("open", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                App app = box.app(query.get("pkg"));
                if (!installed(box, query.get("pkg"))) {
                    Http.text(exchange, 404, "not installed");
                    return;
                }
                if (app != null) {
                    toFront(box, app);
                }
                Http.text(exchange, 200, "success");
            }
        });
        actions.put("uninstall", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                App app = box.app(query.get("pkg"));
                if (app == null || app.dir.startsWith("/system/")) {
                    Http.text(exchange, 200, "failure");
                    return;
                }
                Http.text(exchange, 200, "success_uninstalled");
                remove(box, app, "isclean=" + query.get("isclean"));
            }
        });
        actions.put("uninstallsystemspp", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                App app = box.app(query.get("pkgname"));
                if (app == null) {
                    Http.text(exchange, 404, "not installed");
                    return;
                }
                Http.text(exchange, 200, "success");
                remove(box, app, "from " + query.get("appdir"));
            }
        });
    }

    /** Whether the package is on the box: the helper while it has a version, other apps in the list. */
    static boolean installed(TvBox box, String pkg) {
        return pkg.equals(HELPER) ? box.version > 0 : box.app(pkg) != null;
    }

    private static void remove(TvBox box, App app, String how) throws IOException {
        box.apps.remove(app);
        box.record("removed", app.pkg + " " + how);
        box.send(2100, 0, 0, null);
    }
}

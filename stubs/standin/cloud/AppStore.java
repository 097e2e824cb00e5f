package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The cloud stand-in's app store and the app's remote config, from data/appstore: apps.json (the
 * store's apps: the fields the app reads, their category "type" and whether they are "hot"),
 * categories.json (the categories the hot list's banner opens), keywords.json (the hot search
 * words), config.json (the /setting/init reply), and for each app its icon (icons/) and APK
 * (apk/: a zip whose AndroidManifest.xml names the package, version and label).
 */
final class AppStore {
    private AppStore() {
    }

    /** Which of the store's apps a request asks for. */
    private interface Match {
        boolean matches(JsonObject app);
    }

    static void register(final CloudServer cloud) {
        cloud.routes.put("/appstore/hot1", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                JsonObject data = page(request, select(cloud, new Match() {
                    @Override
                    public boolean matches(JsonObject app) {
                        return app.get("hot").getAsBoolean();
                    }
                }));
                data.add("subicon", cloud.data("appstore/categories.json"));
                request.envelope(data);
            }
        });
        cloud.routes.put("/appstore/apptype1", new CloudServer.Route() {
            @Override
            public void handle(final CloudServer.Request request) throws IOException {
                request.envelope(page(request, select(cloud, new Match() {
                    @Override
                    public boolean matches(JsonObject app) {
                        return app.get("type").getAsInt() == request.intParam("type", -1);
                    }
                })));
            }
        });
        // Apps whose title or summary holds the word, in any case; none for no word.
        cloud.routes.put("/appstore/search1", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                final String word = request.param("name", "").trim().toLowerCase(Locale.US);
                request.envelope(subitem(select(cloud, new Match() {
                    @Override
                    public boolean matches(JsonObject app) {
                        String text = app.get("apptitle").getAsString() + " " + app.get("summary").getAsString();
                        return !word.isEmpty() && text.toLowerCase(Locale.US).contains(word);
                    }
                })));
            }
        });
        cloud.routes.put("/appstore/key1", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.envelope(cloud.data("appstore/keywords.json"));
            }
        });
        cloud.routes.put("/appstore/detail1", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                JsonArray pkg = new JsonArray();
                pkg.add(new JsonPrimitive(request.param("pkg", "")));
                JsonArray app = select(cloud, pkgs(pkg));
                request.envelope(app.size() == 0 ? app : app.get(0));
            }
        });
        // The TV's installed packages (form field jsons, a JSON array) -> the store's entries for them.
        cloud.routes.put("/appstore/my1", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.envelope(subitem(select(cloud, pkgs(new JsonParser().parse(request.param("jsons", "[]"))))));
            }
        });
        cloud.routes.put("/setting/init", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.envelope(cloud.data("appstore/config.json"));
            }
        });
        file(cloud, "icons", "image/png");
        file(cloud, "apk", "application/vnd.android.package-archive");
    }

    /** The page of items the request's start and num ask for, as {"subitem":[...]}. */
    private static JsonObject page(CloudServer.Request request, JsonArray items) {
        return subitem(CloudServer.page(items, request.intParam("start", 0), request.intParam("num", 30)));
    }

    private static JsonObject subitem(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("subitem", items);
        return data;
    }

    private static JsonArray select(CloudServer cloud, Match match) throws IOException {
        JsonArray apps = new JsonArray();
        for (JsonElement app : cloud.data("appstore/apps.json").getAsJsonArray()) {
            if (match.matches(app.getAsJsonObject())) {
                apps.add(app);
            }
        }
        return apps;
    }

    /** The apps whose package is in the JSON array of packages. */
    private static Match pkgs(final JsonElement packages) {
        return new Match() {
            @Override
            public boolean matches(JsonObject app) {
                return packages.getAsJsonArray().contains(app.get("baoming"));
            }
        };
    }

    /** Serves each file of data/appstore/dir under /appstore/dir/name. */
    private static void file(CloudServer cloud, String dir, final String type) {
        File[] files = cloud.file("appstore/" + dir).listFiles();
        for (final File f : files == null ? new File[0] : files) {
            cloud.routes.put("/appstore/" + dir + "/" + f.getName(), new CloudServer.Route() {
                @Override
                public void handle(CloudServer.Request request) throws IOException {
                    request.bytes(type, Files.readAllBytes(f.toPath()));
                }
            });
        }
    }
}

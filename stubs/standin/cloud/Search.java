package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cloud stand-in's global search (/search/...), over the catalogues the video and store routes
 * serve (data/video/videos.json, data/appstore/apps.json), with each video source's name from the
 * remote config (data/appstore/config.json). Recommendations are the most watched videos and the
 * store's hot apps; a search finds the typed word in video names and people (of the sources the
 * form's "srcs" names, all when it names none) and in app titles and summaries; tips are the
 * names that hold the typed key. "type" (all, video or app) says which of the two kinds answer.
 */
final class Search {
    private static final int RECOMMENDED = 6;
    private static final int TIPS = 10;

    private Search() {
    }

    static void register(final CloudServer cloud) {
        cloud.routes.put("/search/tuijian1", request -> {
            List<JsonObject> videos = objects(cloud.data("video/videos.json"));
            videos.sort((a, b) -> b.get("hot").getAsInt() - a.get("hot").getAsInt());
            List<JsonObject> apps = new ArrayList<JsonObject>();
            for (JsonObject app : objects(cloud.data("appstore/apps.json"))) {
                if (app.get("hot").getAsBoolean()) {
                    apps.add(app);
                }
            }
            request.envelope(result(cloud, request, videos.subList(0, Math.min(RECOMMENDED, videos.size())),
                    apps.subList(0, Math.min(RECOMMENDED, apps.size()))));
        });
        cloud.routes.put("/search/m1", request -> {
            String word = request.param("n", "").trim().toLowerCase(Locale.ROOT);
            String type = request.param("type", "all");
            JsonElement form = new JsonParser().parse(request.param("jsons", "").isEmpty() ? "{}" : request.param("jsons", ""));
            JsonArray srcs = form.getAsJsonObject().has("srcs") ? form.getAsJsonObject().getAsJsonArray("srcs") : new JsonArray();
            List<JsonObject> videos = new ArrayList<JsonObject>();
            for (JsonObject v : objects(cloud.data("video/videos.json"))) {
                if (!type.equals("app") && holds(word, v, "itemname", "starring", "director")
                        && (srcs.size() == 0 || srcs.contains(v.get("from")))) {
                    videos.add(v);
                }
            }
            List<JsonObject> apps = new ArrayList<JsonObject>();
            for (JsonObject app : objects(cloud.data("appstore/apps.json"))) {
                if (!type.equals("video") && holds(word, app, "apptitle", "summary")) {
                    apps.add(app);
                }
            }
            request.envelope(result(cloud, request, videos, apps));
        });
        // The key comes back as it was sent: the app shows tips only for the text it still holds.
        cloud.routes.put("/search/tips", request -> {
            String key = request.param("key", "");
            String type = request.param("type", "all");
            List<JsonElement> names = new ArrayList<JsonElement>();
            if (!type.equals("app")) {
                for (JsonObject v : objects(cloud.data("video/videos.json"))) {
                    names.add(v.get("itemname"));
                }
            }
            if (!type.equals("video")) {
                for (JsonObject app : objects(cloud.data("appstore/apps.json"))) {
                    names.add(app.get("apptitle"));
                }
            }
            String word = key.trim().toLowerCase(Locale.ROOT);
            JsonArray tips = new JsonArray();
            for (JsonElement name : names) {
                if (!word.isEmpty() && name.getAsString().toLowerCase(Locale.ROOT).contains(word)
                        && !tips.contains(name) && tips.size() < TIPS) {
                    tips.add(name);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.add("tips", tips);
            request.envelope(data);
        });
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Whether one of the named fields holds the word; no word matches nothing. */
    private static boolean holds(String word, JsonObject o, String... names) {
        for (String name : names) {
            if (!word.isEmpty() && o.has(name) && o.get(name).getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {video:{subitem:[...]}, appstore:{subitem:[...]}}: each video with its poster and its one
     * play source (the source's name from the config, its logo the poster route's colour for the
     * source's key); the apps as the store lists them.
     */
    private static JsonObject result(CloudServer cloud, CloudServer.Request request, List<JsonObject> videos,
                                     List<JsonObject> apps) throws IOException {
        JsonObject names = new JsonObject();
        for (JsonElement source : cloud.data("appstore/config.json").getAsJsonObject().getAsJsonObject("uishow")
                .getAsJsonArray("ui_dianbo")) {
            names.add(source.getAsJsonObject().get("key").getAsString(), source.getAsJsonObject().get("name"));
        }
        JsonArray videoItems = new JsonArray();
        for (JsonObject v : videos) {
            String from = v.get("from").getAsString();
            JsonObject play = new JsonObject();
            play.add("vid", v.get("vid"));
            play.addProperty("from", from);
            play.add("vtype", v.get("type"));
            play.addProperty("srcicon", "http://" + request.host + "/dianbo/pic?vid=" + from);
            play.add("srcname", names.has(from) ? names.get(from) : new JsonPrimitive(from));
            JsonArray plays = new JsonArray();
            plays.add(play);
            JsonObject item = new JsonObject();
            for (String name : new String[] {"itemname", "tag", "area", "starring", "vid", "type", "from"}) {
                item.add(name, v.get(name));
            }
            item.add("showtime", v.get("year"));
            item.add("vtype", v.get("type"));
            item.addProperty("cover", "http://" + request.host + "/dianbo/pic?vid=" + v.get("vid").getAsString());
            item.add("play", plays);
            videoItems.add(item);
        }
        JsonArray appItems = new JsonArray();
        for (JsonObject app : apps) {
            appItems.add(app);
        }
        JsonObject data = new JsonObject();
        data.add("video", subitem(videoItems));
        data.add("appstore", subitem(appItems));
        return data;
    }

    private static JsonObject subitem(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("subitem", items);
        return o;
    }
}

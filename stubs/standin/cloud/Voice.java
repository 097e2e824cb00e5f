package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud stand-in's voice endpoints (/voice/...), from data/voice/voice.json (the spoken
 * commands the tips suggest, and the verbs that say what a phrase asks for) and the catalogues
 * the store and video routes serve (data/appstore/apps.json, data/video/videos.json).
 * /voice/clues answers the tips: those commands and the store's hot apps. /voice/s2 reads the
 * phrase "q": a verb of a kind ("open ..." an app, "play ..." a video) and the name that follows
 * it, or a name alone, found in that kind's catalogue (the video of the source "video" first);
 * the answer is the one action for it, or status 1 with an error when nothing is called so.
 */
final class Voice {
    private Voice() {
    }

    static void register(final CloudServer cloud) {
        cloud.routes.put("/voice/clues", request -> {
            JsonArray apps = new JsonArray();
            for (JsonElement app : cloud.data("appstore/apps.json").getAsJsonArray()) {
                if (app.getAsJsonObject().get("hot").getAsBoolean() && apps.size() < 10) {
                    apps.add(app.getAsJsonObject().get("apptitle"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("operate", cloud.data("voice/voice.json").getAsJsonObject().get("operate"));
            data.add("app", apps);
            data.add("live", new JsonArray());
            request.envelope(data);
        });
        cloud.routes.put("/voice/s2", request -> {
            String phrase = request.param("q", "").trim().toLowerCase(Locale.ROOT);
            JsonObject verbs = cloud.data("voice/voice.json").getAsJsonObject().getAsJsonObject("verbs");
            String kind = null;
            String name = phrase;
            for (Map.Entry<String, JsonElement> k : verbs.entrySet()) {
                for (JsonElement verb : k.getValue().getAsJsonArray()) {
                    if (kind == null && phrase.startsWith(verb.getAsString())) {
                        kind = k.getKey();
                        name = phrase.substring(verb.getAsString().length()).trim();
                    }
                }
            }
            JsonObject action = null;
            if (!name.isEmpty() && (kind == null || kind.equals("app"))) {
                action = app(cloud, name);
            }
            if (!name.isEmpty() && action == null && (kind == null || kind.equals("video"))) {
                action = video(cloud, request, name);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", action == null ? 1 : 0);
            if (action == null) {
                answer.addProperty("error", "Nothing is called \"" + name + "\"");
            } else {
                JsonArray data = new JsonArray();
                data.add(action);
                answer.add("data", data);
            }
            request.json(answer);
        });
    }

    /** {action:"app", params:{baoming, name, down}} for the store's first app whose title holds the name. */
    private static JsonObject app(CloudServer cloud, String name) throws IOException {
        for (JsonElement e : cloud.data("appstore/apps.json").getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("apptitle").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
                JsonObject params = new JsonObject();
                params.add("baoming", app.get("baoming"));
                params.add("name", app.get("apptitle"));
                params.add("down", app.get("downurl"));
                return action("app", params);
            }
        }
        return null;
    }

    /**
     * {action:"video", params:{name, vid, type, from, srcicon, intent}} for the first video whose
     * name holds the name, the source the request's "video" names before the others.
     */
    private static JsonObject video(CloudServer cloud, CloudServer.Request request, String name) throws IOException {
        JsonObject found = null;
        for (JsonElement e : cloud.data("video/videos.json").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            boolean named = v.get("itemname").getAsString().toLowerCase(Locale.ROOT).contains(name);
            if (named && (found == null || v.get("from").getAsString().equals(request.param("video", ""))
                    && !found.get("from").getAsString().equals(request.param("video", "")))) {
                found = v;
            }
        }
        if (found == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.add("name", found.get("itemname"));
        for (String field : new String[] {"vid", "type", "from"}) {
            params.add(field, found.get(field));
        }
        params.addProperty("srcicon", "http://" + request.host + "/dianbo/pic?vid=" + found.get("from").getAsString());
        params.addProperty("intent", found.has("intent") ? found.get("intent").getAsString() : "");
        return action("video", params);
    }

    private static JsonObject action(String kind, JsonObject params) {
        JsonObject o = new JsonObject();
        o.addProperty("action", kind);
        o.add("params", params);
        return o;
    }
}

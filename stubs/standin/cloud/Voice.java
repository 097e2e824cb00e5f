package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud stand-in's voice endpoints (/voice/...), from data/voice/voice.json (the spoken
 * commands the tips suggest, and the verbs that say what a phrase asks for) and the catalogues
 * the store, video and live routes serve (data/appstore/apps.json, data/video/videos.json,
 * data/live/channels.json). /voice/clues answers the tips: those commands, the store's hot apps
 * and the live channels. /voice/s2 reads the phrase "q": a verb ("open ..." an app or a channel,
 * "play ..." a video) and the name that follows it, or a name alone, found in the catalogues of
 * the kinds the verb names, apps first, then videos (of the source "video" first), then channels
 * (of the source "live" first); the answer is the one action for it, or status 1 with an error
 * when nothing is called so.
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
            JsonArray channels = new JsonArray();
            for (JsonObject channel : channels(cloud, "")) {
                channels.add(channel.get("wkname"));
            }
            data.add("live", channels);
            request.envelope(data);
        });
        cloud.routes.put("/voice/s2", request -> {
            String phrase = request.param("q", "").trim().toLowerCase(Locale.ROOT);
            // The kinds whose verb begins the phrase, each with the name that follows its verb.
            Map<String, String> asked = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> kind : cloud.data("voice/voice.json").getAsJsonObject()
                    .getAsJsonObject("verbs").entrySet()) {
                for (JsonElement verb : kind.getValue().getAsJsonArray()) {
                    if (phrase.startsWith(verb.getAsString())) {
                        asked.put(kind.getKey(), phrase.substring(verb.getAsString().length()).trim());
                    }
                }
            }
            JsonObject action = null;
            for (String kind : new String[] {"app", "video", "live"}) {
                String name = asked.isEmpty() ? phrase : asked.get(kind);
                if (action == null && name != null && !name.isEmpty()) {
                    action = kind.equals("app") ? app(cloud, name)
                            : kind.equals("video") ? video(cloud, request, name) : live(cloud, request, name);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", action == null ? 1 : 0);
            if (action == null) {
                answer.addProperty("error", "Nothing is called \"" + (asked.isEmpty() ? phrase : asked.values().iterator().next()) + "\"");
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

    /**
     * {action:"live", params:{name, wkid, icon, intent, dsj, dsm, vst}} for the first channel whose
     * name holds the name, those of the live source the request's "live" names first; the
     * channels play through their intent, so dsj, dsm and vst stay empty.
     */
    private static JsonObject live(CloudServer cloud, CloudServer.Request request, String name) throws IOException {
        for (JsonObject channel : channels(cloud, request.param("live", ""))) {
            if (channel.get("wkname").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
                JsonObject params = new JsonObject();
                params.add("name", channel.get("wkname"));
                params.add("wkid", channel.get("wkid"));
                params.addProperty("icon", "http://" + request.host + "/dianbo/pic?vid=" + channel.get("wkid").getAsString());
                params.addProperty("intent", channel.get("intent").toString());
                for (String type : new String[] {"dsj", "dsm", "vst"}) {
                    params.addProperty(type, "");
                }
                return action("live", params);
            }
        }
        return null;
    }

    /** The live channels of data/live/channels.json, those of the source first before all. */
    private static List<JsonObject> channels(CloudServer cloud, String first) throws IOException {
        JsonObject sources = cloud.data("live/channels.json").getAsJsonObject();
        List<JsonElement> categories = new ArrayList<JsonElement>();
        if (sources.has(first)) {
            sources.getAsJsonArray(first).forEach(categories::add);
        }
        sources.entrySet().forEach(source -> source.getValue().getAsJsonArray().forEach(categories::add));
        List<JsonObject> channels = new ArrayList<JsonObject>();
        for (JsonElement category : categories) {
            category.getAsJsonObject().getAsJsonArray("tn").forEach(c -> channels.add(c.getAsJsonObject()));
        }
        return channels;
    }

    private static JsonObject action(String kind, JsonObject params) {
        JsonObject o = new JsonObject();
        o.addProperty("action", kind);
        o.add("params", params);
        return o;
    }
}

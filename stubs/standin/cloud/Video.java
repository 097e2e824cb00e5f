package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The cloud stand-in's video endpoints (/dianbo/...), from data/video: videos.json (the catalogue:
 * each video with its source, category, people and, for the TV player's source, its programme sid
 * and episodes) and menu.json (the video tab's categories per menu name, each group naming the
 * category, and optionally the area, its videos are taken from). Every answer is computed from the
 * request and the catalogue: the menu's groups and the "more" lists filter it, search matches the
 * typed word in names and people per source, the hot words are the most watched names, and the
 * episode check compares the episodes sent with the latest in the catalogue. The catalogue is
 * plain state: {@link #addEpisode} airs a new episode.
 */
public final class Video implements CloudServer.Route {
    private static final JsonParser PARSER = new JsonParser();
    private final JsonArray videos;
    private final JsonObject menus;

    private Video(CloudServer cloud) throws IOException {
        videos = cloud.data("video/videos.json").getAsJsonArray();
        menus = cloud.data("video/menu.json").getAsJsonObject();
    }

    static void register(CloudServer cloud) {
        Video video;
        try {
            video = new Video(cloud);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String path : new String[] {"/dianbo/main1", "/dianbo/detail1", "/dianbo/search1", "/dianbo/searchsuggest1",
                "/dianbo/searchtips", "/dianbo/update1", "/dianbo/pic"}) {
            cloud.routes.put(path, video);
        }
        for (Map.Entry<String, JsonElement> menu : video.menus.entrySet()) {
            for (JsonElement category : menu.getValue().getAsJsonArray()) {
                for (JsonElement group : category.getAsJsonObject().getAsJsonArray("subitems")) {
                    String to = group.getAsJsonObject().get("to").getAsString();
                    if (to.startsWith("/")) {
                        cloud.routes.put(to, video);
                    }
                }
            }
        }
    }

    @Override
    public void handle(CloudServer.Request request) throws IOException {
        switch (request.path) {
            case "/dianbo/main1":
                main(request);
                break;
            case "/dianbo/detail1":
                detail(request);
                break;
            case "/dianbo/search1":
                search(request);
                break;
            case "/dianbo/searchsuggest1":
                hotWords(request);
                break;
            case "/dianbo/searchtips":
                tips(request);
                break;
            case "/dianbo/update1":
                updates(request);
                break;
            case "/dianbo/pic":
                picture(request);
                break;
            default:
                list(request);
        }
    }

    /** The menu's categories, each group with the first nine of its videos. */
    private void main(CloudServer.Request request) throws IOException {
        JsonArray out = new JsonArray();
        JsonElement menu = menus.get(request.param("src", ""));
        for (JsonElement c : menu == null ? new JsonArray() : menu.getAsJsonArray()) {
            JsonObject category = copy(c);
            for (JsonElement g : category.getAsJsonArray("subitems")) {
                JsonObject group = g.getAsJsonObject();
                group.add("items", CloudServer.page(items(request, matching(group)), 0, 9));
            }
            out.add(category);
        }
        request.envelope(out);
    }

    /** A group's "more" list: every video of the group whose path this is. */
    private void list(CloudServer.Request request) throws IOException {
        for (Map.Entry<String, JsonElement> menu : menus.entrySet()) {
            for (JsonElement category : menu.getValue().getAsJsonArray()) {
                for (JsonElement g : category.getAsJsonObject().getAsJsonArray("subitems")) {
                    if (request.path.equals(g.getAsJsonObject().get("to").getAsString())) {
                        JsonObject data = new JsonObject();
                        data.add("items", items(request, matching(g.getAsJsonObject())));
                        request.envelope(data);
                        return;
                    }
                }
            }
        }
    }

    private List<JsonObject> matching(JsonObject group) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            if (same(v, group, "category") && (!group.has("area") || same(v, group, "area"))) {
                list.add(v);
            }
        }
        return list;
    }

    private static JsonObject copy(JsonElement e) {
        return PARSER.parse(e.toString()).getAsJsonObject();
    }

    private static boolean same(JsonObject a, JsonObject b, String name) {
        return a.get(name).getAsString().equals(b.get(name).getAsString());
    }

    /** The list rows of these videos: itemname, vid, pic, type, from, intent, tnum. */
    private JsonArray items(CloudServer.Request request, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list) {
            JsonObject item = new JsonObject();
            for (String name : new String[] {"itemname", "vid", "type", "from"}) {
                item.add(name, v.get(name));
            }
            item.addProperty("pic", pic(request, v));
            item.addProperty("intent", string(v, "intent"));
            item.addProperty("tnum", episodes(v).size());
            out.add(item);
        }
        return out;
    }

    private static String pic(CloudServer.Request request, JsonObject v) {
        return "http://" + request.host + "/dianbo/pic?vid=" + v.get("vid").getAsString();
    }

    private static String string(JsonObject v, String name) {
        return v.has(name) ? v.get(name).getAsString() : "";
    }

    private static JsonArray episodes(JsonObject v) {
        return v.has("episodes") ? v.getAsJsonArray("episodes") : new JsonArray();
    }

    private JsonObject find(String name, String value) {
        for (JsonElement e : videos) {
            if (value.equals(string(e.getAsJsonObject(), name))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The video whose programme sid, or one of whose episodes' sid, this is. */
    private JsonObject programme(String sid) {
        for (JsonElement e : videos) {
            for (JsonElement episode : episodes(e.getAsJsonObject())) {
                if (sid.equals(string(episode.getAsJsonObject(), "ssid"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return find("sid", sid);
    }

    /**
     * A video's details, by the vid of the form "jsons", or by a sid when the vid is the TV
     * player's page link "page=detail&sid=..&contentType=.." (the sid of the programme or of one of
     * its episodes). "episode" is the latest episode; "recommend" lists the other videos of its
     * category.
     */
    private void detail(CloudServer.Request request) throws IOException {
        JsonObject form = PARSER.parse(request.param("jsons", "{}")).getAsJsonObject();
        String vid = form.has("vid") && !form.get("vid").isJsonNull() ? form.get("vid").getAsString() : "";
        Map<String, String> link = standin.Http.decode(vid);
        JsonObject v = vid.startsWith("page=detail") ? programme(String.valueOf(link.get("sid"))) : find("vid", vid);
        if (v == null) {
            JsonObject none = new JsonObject();
            none.addProperty("status", 1);
            none.addProperty("msg", "no such video");
            request.json(none);
            return;
        }
        JsonObject detail = copy(v);
        detail.remove("episodes");
        detail.addProperty("pic", pic(request, v));
        detail.addProperty("tnum", episodes(v).size());
        detail.addProperty("intent", string(v, "intent"));
        JsonArray episodes = episodes(v);
        detail.add("episodes", episodes);
        detail.addProperty("episode", episodes.size() == 0 ? ""
                : episodes.get(episodes.size() - 1).getAsJsonObject().get("episode").getAsString());
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonElement o : videos) {
            if (o != v && same(o.getAsJsonObject(), v, "category")) {
                others.add(o.getAsJsonObject());
            }
        }
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("recommend", items(request, others));
        request.envelope(data);
    }

    /** For each source named in the form's "srcs", the videos whose name or people hold the word n. */
    private void search(CloudServer.Request request) throws IOException {
        String word = request.param("n", "").trim().toLowerCase(Locale.ROOT);
        JsonObject form = PARSER.parse(request.param("jsons", "{}")).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement src : form.has("srcs") ? form.getAsJsonArray("srcs") : new JsonArray()) {
            JsonArray found = new JsonArray();
            for (JsonElement e : videos) {
                JsonObject v = e.getAsJsonObject();
                String text = (string(v, "itemname") + "\n" + string(v, "starring") + "\n" + string(v, "director"))
                        .toLowerCase(Locale.ROOT);
                if (!word.isEmpty() && text.contains(word) && src.getAsString().equals(string(v, "from"))) {
                    JsonObject item = new JsonObject();
                    for (String name : new String[] {"itemname", "director", "starring", "vid", "type", "typename", "area",
                            "year", "from"}) {
                        item.add(name, v.get(name));
                    }
                    item.addProperty("cover", pic(request, v));
                    found.add(item);
                }
            }
            JsonObject group = new JsonObject();
            group.add(src.getAsString(), found);
            list.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        request.envelope(data);
    }

    /** The ten most watched names, the most watched first. */
    private void hotWords(CloudServer.Request request) throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : videos) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> b.get("hot").getAsInt() - a.get("hot").getAsInt());
        JsonArray words = new JsonArray();
        for (int i = 0; i < list.size() && i < 10; i++) {
            words.add(list.get(i).get("itemname"));
        }
        request.envelope(words);
    }

    /** The names that hold the typed key, at most ten. */
    private void tips(CloudServer.Request request) throws IOException {
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        JsonArray tips = new JsonArray();
        for (JsonElement e : videos) {
            String name = string(e.getAsJsonObject(), "itemname");
            if (!key.isEmpty() && name.toLowerCase(Locale.ROOT).contains(key) && tips.size() < 10) {
                tips.add(new JsonPrimitive(name));
            }
        }
        request.envelope(tips);
    }

    /**
     * The episode check: the form's "jsons" maps each source to [{key: vid, value: episode
     * watched}]; the answer maps each source to the videos that have a later episode, with that
     * latest episode.
     */
    private void updates(CloudServer.Request request) throws IOException {
        JsonObject form = PARSER.parse(request.param("jsons", "{}")).getAsJsonObject();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> source : form.entrySet()) {
            JsonArray updated = new JsonArray();
            for (JsonElement watched : source.getValue().getAsJsonArray()) {
                JsonObject v = find("vid", string(watched.getAsJsonObject(), "key"));
                JsonArray episodes = v == null ? new JsonArray() : episodes(v);
                if (episodes.size() == 0) {
                    continue;
                }
                JsonObject latest = episodes.get(episodes.size() - 1).getAsJsonObject();
                if (!latest.get("episode").getAsString().equals(string(watched.getAsJsonObject(), "value"))) {
                    JsonObject u = copy(latest);
                    u.add("psid", v.get("sid"));
                    u.add("contentType", v.get("contentType"));
                    updated.add(u);
                }
            }
            data.add(source.getKey(), updated);
        }
        request.envelope(data);
    }

    /** A video's poster: a solid image, one colour per vid. */
    private void picture(CloudServer.Request request) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((request.param("vid", "").hashCode() & 0xFF) / 255f, 0.5f, 0.7f));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.bytes("image/png", png.toByteArray());
    }

    /** Airs a new episode of a video: the catalogue's latest episode from now on. */
    public synchronized void addEpisode(String vid, String ssid, String title, String episode) {
        JsonObject e = new JsonObject();
        e.addProperty("ssid", ssid);
        e.addProperty("title", title);
        e.addProperty("episode", episode);
        find("vid", vid).getAsJsonArray("episodes").add(e);
    }
}

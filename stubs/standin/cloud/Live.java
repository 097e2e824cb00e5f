package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud stand-in's live TV endpoints (/zhibo/...), from data/live/channels.json: per live
 * source, the channel categories, each channel with the app intent that plays it and its day's
 * programmes (start time, name). m2 lists a source's categories, cshow the programme each channel
 * has on air at the stand-in's clock time, gshow a channel's programmes in morning, afternoon and
 * evening groups.
 */
final class Live {
    private Live() {
    }

    static void register(final CloudServer cloud) {
        cloud.routes.put("/zhibo/m2", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                JsonElement source = cloud.data("live/channels.json").getAsJsonObject().get(request.param("src", ""));
                JsonArray categories = new JsonArray();
                for (JsonElement c : source == null ? new JsonArray() : source.getAsJsonArray()) {
                    JsonObject category = c.getAsJsonObject();
                    category.addProperty("icon", icon(request, category.get("statid").getAsString()));
                    for (JsonElement channel : category.getAsJsonArray("tn")) {
                        channel.getAsJsonObject().remove("programmes");
                        channel.getAsJsonObject().addProperty("wkicon", icon(request, channel.getAsJsonObject().get("wkid").getAsString()));
                    }
                    categories.add(category);
                }
                JsonObject data = new JsonObject();
                data.add("channel", categories);
                request.envelope(data);
            }
        });
        cloud.routes.put("/zhibo/cshow", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                String now = LocalTime.now().toString().substring(0, 5);
                JsonArray shows = new JsonArray();
                for (JsonObject channel : channels(cloud)) {
                    JsonObject onAir = null;
                    for (JsonElement p : channel.getAsJsonArray("programmes")) {
                        if (p.getAsJsonObject().get("time").getAsString().compareTo(now) <= 0) {
                            onAir = p.getAsJsonObject();
                        }
                    }
                    JsonObject show = new JsonObject();
                    show.add("wkid", channel.get("wkid"));
                    show.add("name", onAir.get("name"));
                    show.add("time", onAir.get("time"));
                    shows.add(show);
                }
                request.envelope(shows);
            }
        });
        cloud.routes.put("/zhibo/gshow", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                String wkid = request.param("wkid", "");
                for (JsonObject channel : channels(cloud)) {
                    if (channel.get("wkid").getAsString().equals(wkid)) {
                        JsonArray groups = new JsonArray();
                        String[][] parts = {{"Morning", "00:00"}, {"Afternoon", "12:00"}, {"Evening", "18:00"}};
                        for (int i = 0; i < parts.length; i++) {
                            JsonArray items = new JsonArray();
                            for (JsonElement p : channel.getAsJsonArray("programmes")) {
                                String time = p.getAsJsonObject().get("time").getAsString();
                                if (time.compareTo(parts[i][1]) >= 0 && (i + 1 == parts.length || time.compareTo(parts[i + 1][1]) < 0)) {
                                    items.add(p);
                                }
                            }
                            JsonObject group = new JsonObject();
                            group.addProperty("time", parts[i][0]);
                            group.add("item", items);
                            groups.add(group);
                        }
                        JsonObject data = new JsonObject();
                        data.addProperty("wkid", wkid);
                        data.add("jiemu_items", groups);
                        request.envelope(data);
                        return;
                    }
                }
                request.envelope(new JsonObject());
            }
        });
    }

    /** Every channel of every live source. */
    private static List<JsonObject> channels(CloudServer cloud) throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> source : cloud.data("live/channels.json").getAsJsonObject().entrySet()) {
            for (JsonElement category : source.getValue().getAsJsonArray()) {
                for (JsonElement channel : category.getAsJsonObject().getAsJsonArray("tn")) {
                    list.add(channel.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** A channel's or a category's icon: a poster the video endpoints draw for the id. */
    private static String icon(CloudServer.Request request, String id) {
        return "http://" + request.host + "/dianbo/pic?vid=" + id;
    }
}

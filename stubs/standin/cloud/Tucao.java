package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cloud stand-in's comment ("tucao") endpoints (/tucao/...) and the H5 page the app's web view
 * opens, from data/tucao: topics.json (each video's topic, named by its vid and source, with its
 * share text and its tucaos, each with its replies), help.html (the help page) and rankicon.png
 * (the replies' avatar). Plain state: a video without a topic gets an empty one on its first
 * request, posted tucaos and replies are stored and read back, likes change the stored counts, and
 * pages go by id: the newest first, newer ones above max_id, older ones below min_id, status 3
 * when there are none.
 */
final class Tucao implements CloudServer.Route {
    private static final int PAGE = 10;
    private static final int HOT = 3;
    private final CloudServer cloud;
    private final JsonArray topics;
    /** The highest id given to a topic, tucao or reply so far. */
    private int lastId;

    private Tucao(CloudServer cloud) throws IOException {
        this.cloud = cloud;
        topics = cloud.data("tucao/topics.json").getAsJsonArray();
        for (JsonElement topic : topics) {
            lastId = Math.max(lastId, topic.getAsJsonObject().get("tid").getAsInt());
            for (JsonObject tucao : list(topic.getAsJsonObject(), "tucaos")) {
                lastId = Math.max(lastId, id(tucao));
                for (JsonObject reply : list(tucao, "replies")) {
                    lastId = Math.max(lastId, id(reply));
                }
            }
        }
    }

    static void register(CloudServer cloud) {
        Tucao tucao;
        try {
            tucao = new Tucao(cloud);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String path : new String[] {"/tucao/apptucao", "/tucao/pulldown", "/tucao/new", "/tucao/savelikes",
                "/tucao/revokelikes", "/tucao/saveduanzi", "/tucao/getcomment", "/tucao/commentup",
                "/tucao/savecommentpraise", "/tucao/revokecommentpraise", "/tucao/savecomment", "/tucao/rankicon",
                "/foreign/help.html"}) {
            cloud.routes.put(path, tucao);
        }
    }

    @Override
    public synchronized void handle(CloudServer.Request request) throws IOException {
        JsonObject topic = topic(request.param("tid", ""));
        JsonObject tucao = tucao(request.param("did", ""));
        switch (request.path) {
            case "/tucao/apptucao":
                page(request);
                break;
            case "/tucao/pulldown":
                pullDown(request, topic);
                break;
            case "/tucao/new":
                older(request, topic);
                break;
            case "/tucao/savelikes":
            case "/tucao/revokelikes":
                like(request, tucao, request.path.startsWith("/tucao/save"));
                break;
            case "/tucao/saveduanzi":
                post(request, topic);
                break;
            case "/tucao/getcomment":
                thread(request, tucao);
                break;
            case "/tucao/commentup":
                olderReplies(request, tucao);
                break;
            case "/tucao/savecommentpraise":
            case "/tucao/revokecommentpraise":
                like(request, reply(request.param("cid", "")), request.path.startsWith("/tucao/save"));
                break;
            case "/tucao/savecomment":
                reply(request, tucao);
                break;
            case "/tucao/rankicon":
                request.bytes("image/png", Files.readAllBytes(cloud.file("tucao/rankicon.png").toPath()));
                break;
            default:
                request.bytes("text/html; charset=utf-8", Files.readAllBytes(cloud.file("tucao/help.html").toPath()));
        }
    }

    /** A video's topic (made on its first request): its newest tucaos, the most liked, the bounds. */
    private void page(CloudServer.Request request) throws IOException {
        String vid = request.param("vid", "");
        String from = request.param("from", "");
        JsonObject topic = null;
        for (JsonElement t : topics) {
            JsonObject o = t.getAsJsonObject();
            if (o.get("vid").getAsString().equals(vid) && o.get("from").getAsString().equals(from)) {
                topic = o;
            }
        }
        if (topic == null) {
            topic = new JsonObject();
            topic.addProperty("tid", ++lastId);
            topic.addProperty("vid", vid);
            topic.addProperty("from", from);
            topic.addProperty("title", request.param("topic_title", ""));
            topic.add("tucaos", new JsonArray());
            topics.add(topic);
        }
        List<JsonObject> tucaos = newestFirst(list(topic, "tucaos"));
        JsonObject data = bounds(topic, tucaos.subList(0, Math.min(PAGE, tucaos.size())));
        data.addProperty("tid", topic.get("tid").getAsString());
        data.addProperty("title", topic.get("title").getAsString());
        data.addProperty("page", 1);
        data.add("share", share(topic, null));
        request.envelope(data);
    }

    /** The tucaos posted since max_id (oldest first: the app puts each on top), and the hot list. */
    private void pullDown(CloudServer.Request request, JsonObject topic) throws IOException {
        List<JsonObject> newer = new ArrayList<JsonObject>();
        for (JsonObject tucao : topic == null ? Collections.<JsonObject>emptyList() : list(topic, "tucaos")) {
            if (id(tucao) > request.intParam("duanzi_id", 0)) {
                newer.add(tucao);
            }
        }
        if (newer.isEmpty()) {
            request.json(status(3));
            return;
        }
        Collections.reverse(newestFirst(newer));
        request.envelope(bounds(topic, newer));
    }

    /** The next page of tucaos older than duanzi_id (the app's min_id). */
    private void older(CloudServer.Request request, JsonObject topic) throws IOException {
        List<JsonObject> older = olderThan(topic == null ? null : list(topic, "tucaos"), request.intParam("duanzi_id", 0));
        if (older.isEmpty()) {
            request.json(status(3));
            return;
        }
        JsonObject data = new JsonObject();
        data.add("new", tucaos(older));
        data.addProperty("did", String.valueOf(id(older.get(older.size() - 1))));
        request.envelope(data);
    }

    private void post(CloudServer.Request request, JsonObject topic) throws IOException {
        String content = request.param("content", "").trim();
        if (topic == null || content.isEmpty()) {
            request.json(status(1));
            return;
        }
        JsonObject tucao = posted(content);
        tucao.addProperty("share", 0);
        tucao.add("replies", new JsonArray());
        topic.getAsJsonArray("tucaos").add(tucao);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(id(tucao)));
        // the reply both of the app's send handlers read: status 0 with the new id, and ret 200
        JsonObject reply = status(0);
        reply.addProperty("ret", 200);
        reply.add("data", data);
        request.json(reply);
    }

    /** A tucao with its thread: the newest replies and the most liked. */
    private void thread(CloudServer.Request request, JsonObject tucao) throws IOException {
        if (tucao == null) {
            request.json(status(1));
            return;
        }
        JsonObject topic = topicOf(tucao);
        List<JsonObject> replies = newestFirst(list(tucao, "replies"));
        List<JsonObject> first = replies.subList(0, Math.min(PAGE, replies.size()));
        JsonObject data = new JsonObject();
        data.addProperty("did", String.valueOf(id(tucao)));
        data.addProperty("tid", topic.get("tid").getAsString());
        data.addProperty("content", tucao.get("content").getAsString());
        data.addProperty("source", topic.get("title").getAsString());
        data.addProperty("time", tucao.get("time").getAsString());
        data.addProperty("likes", tucao.get("likes").getAsInt());
        data.addProperty("share_num", tucao.get("share").getAsInt());
        data.addProperty("comment_count", replies.size());
        data.addProperty("min_id", first.isEmpty() ? "0" : String.valueOf(id(first.get(first.size() - 1))));
        data.add("share", share(topic, tucao));
        data.add("hot", mostLiked(replies));
        data.add("new", array(first));
        request.envelope(data);
    }

    /** The next page of a tucao's replies older than cid. */
    private void olderReplies(CloudServer.Request request, JsonObject tucao) throws IOException {
        List<JsonObject> older = olderThan(tucao == null ? null : list(tucao, "replies"), request.intParam("cid", 0));
        if (older.isEmpty()) {
            request.json(status(3));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("min_id", String.valueOf(id(older.get(older.size() - 1))));
        data.add("new", array(older));
        request.envelope(data);
    }

    private void reply(CloudServer.Request request, JsonObject tucao) throws IOException {
        String content = request.param("content", "").trim();
        if (tucao == null || content.isEmpty()) {
            request.json(status(1));
            return;
        }
        JsonObject reply = posted(content);
        reply.addProperty("uid", "guest");
        reply.addProperty("floor", String.valueOf(tucao.getAsJsonArray("replies").size() + 1));
        tucao.getAsJsonArray("replies").add(reply);
        request.envelope(reply);
    }

    /** A like on a tucao or a reply, or its revocation: the stored count changes. */
    private void like(CloudServer.Request request, JsonObject item, boolean save) throws IOException {
        if (item == null) {
            request.json(status(1));
            return;
        }
        item.addProperty("likes", Math.max(0, item.get("likes").getAsInt() + (save ? 1 : -1)));
        JsonObject data = new JsonObject();
        data.addProperty("likes", item.get("likes").getAsInt());
        request.envelope(data);
    }

    private JsonObject posted(String content) {
        JsonObject item = new JsonObject();
        item.addProperty("id", ++lastId);
        item.addProperty("content", content);
        item.addProperty("time", new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date()));
        item.addProperty("likes", 0);
        return item;
    }

    /** The page fields the app keeps: new (the given tucaos), hot, max_id, min_id and max_likes. */
    private static JsonObject bounds(JsonObject topic, List<JsonObject> page) {
        int maxId = 0;
        int minId = 0;
        int maxLikes = 0;
        for (JsonObject tucao : list(topic, "tucaos")) {
            maxId = Math.max(maxId, id(tucao));
            maxLikes = Math.max(maxLikes, tucao.get("likes").getAsInt());
        }
        for (JsonObject tucao : page) {
            minId = minId == 0 ? id(tucao) : Math.min(minId, id(tucao));
        }
        JsonObject data = new JsonObject();
        data.add("new", tucaos(page));
        data.add("hot", tucaos(mostLikedList(list(topic, "tucaos"))));
        data.addProperty("max_id", String.valueOf(maxId));
        data.addProperty("min_id", String.valueOf(minId));
        data.addProperty("max_likes", String.valueOf(maxLikes));
        return data;
    }

    /** Tucaos as the app reads them: with the count of their replies instead of the replies. */
    private static JsonArray tucaos(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject tucao : list) {
            JsonObject o = new JsonObject();
            for (String name : new String[] {"id", "content", "time", "likes", "share"}) {
                o.add(name, tucao.get(name));
            }
            o.addProperty("replies", tucao.getAsJsonArray("replies").size());
            out.add(o);
        }
        return out;
    }

    private static JsonObject share(JsonObject topic, JsonObject tucao) {
        JsonObject share = new JsonObject();
        share.addProperty("title", topic.get("title").getAsString());
        share.addProperty("content", tucao == null ? topic.get("title").getAsString() : tucao.get("content").getAsString());
        share.addProperty("link", "http://static1.example/tucao/topic.html?tid=" + topic.get("tid").getAsString()
                + (tucao == null ? "" : "&did=" + id(tucao)));
        return share;
    }

    private static JsonArray mostLiked(List<JsonObject> items) {
        return array(mostLikedList(items));
    }

    /** The HOT most liked items that have a like, most liked first. */
    private static List<JsonObject> mostLikedList(List<JsonObject> items) {
        List<JsonObject> liked = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (item.get("likes").getAsInt() > 0) {
                liked.add(item);
            }
        }
        Collections.sort(liked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("likes").getAsInt() - a.get("likes").getAsInt();
            }
        });
        return liked.subList(0, Math.min(HOT, liked.size()));
    }

    /** Up to a page of the items older than id, the newest first. */
    private static List<JsonObject> olderThan(List<JsonObject> items, int id) {
        List<JsonObject> older = new ArrayList<JsonObject>();
        for (JsonObject item : items == null ? Collections.<JsonObject>emptyList() : newestFirst(items)) {
            if (id(item) < id && older.size() < PAGE) {
                older.add(item);
            }
        }
        return older;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return id(b) - id(a);
            }
        });
        return items;
    }

    private JsonObject topic(String tid) {
        for (JsonElement topic : topics) {
            if (topic.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                return topic.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject topicOf(JsonObject tucao) {
        for (JsonElement topic : topics) {
            if (list(topic.getAsJsonObject(), "tucaos").contains(tucao)) {
                return topic.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tucao(String did) {
        for (JsonElement topic : topics) {
            for (JsonObject tucao : list(topic.getAsJsonObject(), "tucaos")) {
                if (String.valueOf(id(tucao)).equals(did)) {
                    return tucao;
                }
            }
        }
        return null;
    }

    private JsonObject reply(String cid) {
        for (JsonElement topic : topics) {
            for (JsonObject tucao : list(topic.getAsJsonObject(), "tucaos")) {
                for (JsonObject reply : list(tucao, "replies")) {
                    if (String.valueOf(id(reply)).equals(cid)) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject parent, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : parent.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    private static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    /** A reply with only its status: 1 a refused request, 3 nothing (more) to page. */
    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }
}

package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import standin.Http;

/**
 * The TV box stand-in's play actions, each opening a video in a player app on the box: tuzi_vod
 * (vtype, vid), vst_vod (requestType, videoId) and more_tv (linkData); a video with an intent
 * payload goes to the intent action ({@link Tools}). A player the box has is brought to the front
 * with what it was sent, and the action answers "success"; a player the box lacks is installed,
 * and the action answers "installing", which the phone shows as the install of the player.
 */
final class Vod {
    /** The player app of each source; MoreTV's package is the one the phone's player control knows. */
    static final String TUZI = "com.standin.tuzi";
    static final String VST = "com.standin.vst";
    static final String MORETV = "com.moretv.android";

    private Vod() {
    }

    static void register(Map<String, HelperHttp.Action> actions) {
        actions.put("tuzi_vod", player(TUZI, "Tuzi", "vid"));
        actions.put("vst_vod", player(VST, "VST", "videoId"));
        actions.put("more_tv", player(MORETV, "MoreTV", "linkData"));
    }

    private static HelperHttp.Action player(final String pkg, final String label, final String video) {
        return new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                Http.text(exchange, 200, open(box, pkg, label, query.get(video)));
            }
        };
    }

    /** Opens the player with what to play, or installs the player; the action's answer. */
    private static String open(TvBox box, String pkg, String label, String what) throws IOException {
        Apps.App app = box.app(pkg);
        if (app == null) {
            box.apps.add(new Apps.App(pkg, label, "1.0", "/data/app/" + pkg + "-1.apk"));
            box.record("installed", pkg);
            return "installing";
        }
        Apps.toFront(box, app);
        box.record("playing", pkg + " " + what);
        return "success";
    }
}

package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import standin.Http;

/**
 * The box's state as the helper reports it: getconfig answers
 * "usedMemory,totalMemory,usedCache,totalCache" (memory in MB, cache in bytes) from the box's
 * figures.
 */
final class Status {
    private Status() {
    }

    static void register(Map<String, HelperHttp.Action> actions) {
        actions.put("getconfig", new HelperHttp.Action() {
            @Override
            public void handle(TvBox box, Map<String, String> query, String raw, HttpExchange exchange) throws IOException {
                Http.text(exchange, 200, box.memory + "," + box.totalMemory + "," + box.cache + "," + box.totalCache);
            }
        });
    }
}

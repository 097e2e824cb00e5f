/*
 * Checks that ApiBase.JsonResponseHandler hands a JSON array body to Callback.onArray. A local
 * HttpServer serves a fixed two-element array, and AsyncHttpClient fetches it. The test then pumps
 * Robolectric's main looper until the callback stores the array in a one-slot holder. It stops the
 * server and reads the second element.
 */
package com.torvizo.wkremote.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A JSON array reply over async-http reaches Callback.onArray (the 1.4.6 callback signature). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonResponseHandlerTest {
    @Test
    public void arrayReplyReachesOnArray() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[{\"pkg\":\"a\"},{\"pkg\":\"b\"}]".getBytes("UTF-8");
            // The length passed is the byte count of the UTF-8 body, which is what the header
            // needs.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // A one-element array lets the anonymous callback hand back a result, because captured
        // locals must be effectively final.
        final JSONArray[] got = new JSONArray[1];
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            new AsyncHttpClient().get(url, new ApiBase.JsonResponseHandler(new ApiBase.Callback() {
                public void onObject(JSONObject response) { }
                public void onArray(JSONArray response) { got[0] = response; }
                public void onError(Throwable throwable) { }
            }));
            // At most 500 rounds of 10 ms, about 5 s. The reply is delivered on the main looper,
            // which Robolectric only runs when idle() is called, so without it got[0] would stay
            // null.
            for (int i = 0; i < 500 && got[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // This sits in finally so the port is freed even when the wait or the request throws.
            server.stop(0);
        }
        assertNotNull(got[0]);
        assertEquals("b", got[0].getJSONObject(1).getString("pkg"));
    }
}

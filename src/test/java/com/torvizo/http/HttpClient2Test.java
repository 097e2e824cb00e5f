/*
 * Runs the white/black list loader against a local HTTP server to check the client's disk-cached
 * GET. The first request goes to the server and is stored; later requests are answered from the
 * cache while a background request refreshes it. Results come back as bus events that a subscriber
 * collects, so each fetch pumps the main looper until one more event arrives. The server's answer
 * embeds the volatile `hash` field, which the test changes midway to tell a cached answer from a
 * fresh one.
 */
package com.torvizo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.loader.WhiteBlackListLoader;
import com.torvizo.wkremote.client.event.loader.WhiteBlackListLoader.WhiteBlackList;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * HttpClient2 through WhiteBlackListLoader: http://api.tvremote.example (hosts file: 127.0.0.1:80).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClient2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final List<String> queries = new ArrayList<String>();
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String hash = "h1";
    private final List<WhiteBlackList> received = new ArrayList<WhiteBlackList>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onList(WhiteBlackList list) {
            received.add(list);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Retries the bind up to 21 times, 500 ms apart (about 10 s), while port 80 is still held,
        // for instance by a server stopped just before; the last `BindException` is rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (i == 20) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext("/mytv/wblist", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The handler runs on the server's thread while the test reads `queries`, so adds
                // are serialized on the list itself.
                synchronized (queries) {
                    queries.add(ex.getRequestURI().getQuery());
                }
                byte[] body = ("{\"status\":0,\"hash\":\"" + hash
                        + "\",\"data\":{\"white\":[\"com.a\"],\"black\":[\"com.b\",\"com.b\"]}}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Registered before each test and unregistered after it, so one test's events never land
        // in another test's list.
        EventBusHolder.getBus().register(subscriber);
    }

    @After
    public void stopServer() {
        EventBusHolder.getBus().unregister(subscriber);
        server.stop(0);
    }

    private WhiteBlackList fetch() throws Exception {
        int before = received.size();
        WhiteBlackListLoader.fetch(RuntimeEnvironment.getApplication());
        // Waits up to 500 rounds of 20 ms (about 10 s) of looper and real time; exactly one new
        // event must arrive, and that event is returned.
        for (int i = 0; i < 500 && received.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(before + 1, received.size());
        return received.get(before);
    }

    @Test
    public void cachedGetAnswersFromDiskAndRefreshesIt() throws Exception {
        File dir = new File(tmp.getRoot(), "cache");
        // The cache lives under a fresh temporary folder, so each run starts with an empty disk
        // cache.
        HttpClient2.getInstance().setDiskCache(new HttpDiskCache(dir));
        HttpClient2.getInstance().helper.init();

        WhiteBlackList first = fetch();
        assertEquals("h1", first.hash);
        assertEquals(0, first.status);
        assertEquals("com.a", first.white.get(0));
        assertEquals(1, first.black.size());
        assertTrue(queries.get(0).contains("c=update2&dev=android"));

        // the server changes: the next answer comes from the disk cache, the cache is refreshed
        hash = "h2";
        // The server now answers h2, yet the fetch still reports h1: the stored answer is served
        // first.
        assertEquals("h1", fetch().hash);
        File[] files = null;
        // Waits for the background refresh: polls up to 500 times at 20 ms until there is one
        // cache file whose text contains h2.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            files = dir.listFiles();
            if (files != null && files.length == 1
                    && new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("h2")) {
                break;
            }
            Thread.sleep(20);
        }
        // Two server hits in all, the first fetch and the refresh; the cached answer made none.
        assertEquals(2, queries.size());
        // This fetch reads the refreshed cache.
        assertEquals("h2", fetch().hash);
    }
}

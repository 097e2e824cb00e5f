/*
 * Checks that ContentLengthImageDownloader fetches an image through the "!125x174" suffix only
 * when the image is large, using a local HttpServer. The server answers HEAD with only a
 * Content-Length header. It answers GET with a body: "resized" for paths ending in the suffix, 300
 * KB under /big, and 1000 bytes elsewhere.
 */
package com.torvizo.wkremote.client.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentLengthImageDownloaderTest {
    @Test
    public void onlyImagesOverTheThresholdAreFetchedThroughTheSuffix() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith("!125x174") ? "resized".getBytes()
                    : new byte[path.startsWith("/big") ? 300 * 1024 : 1000];
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            // The -1 length sends no body for HEAD, while the Content-Length header still gives
            // the size.
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ContentLengthImageDownloader downloader = new ContentLengthImageDownloader(RuntimeEnvironment.getApplication());
            ContentLengthImageDownloader.ImageExtra extra = new ContentLengthImageDownloader.ImageExtra("!125x174");
            // 300 * 1024 bytes is meant to be over the threshold, so the body read is the suffix
            // path's "resized". The 1000-byte image comes back in full.
            assertEquals("resized", new String(read(downloader.getStream(base + "/big.jpg", extra))));
            assertEquals(1000, read(downloader.getStream(base + "/small.jpg", extra)).length);
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream. The loop also stops on 0, which read returns
        // only for an empty buffer.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}

/*
 * Runs a small HTTP server on a fixed port that streams images, video thumbnails and videos from
 * the phone to a TV that asks for them by query parameters. One shared instance is created lazily
 * and started once, and each getInstance call swaps in the weakly held context that requests are
 * resolved with. Requests go from serve to handleRequest, which picks an Action from the "action"
 * parameter and then sends a whole image, a generated thumbnail, or a video through serveFile with
 * byte-range and ETag handling. Unmatched requests, a lost context and failures inside the request
 * branches get a 404. Stopping the server clears the started flag so the next getInstance call
 * starts it again.
 */
package com.torvizo.wkremote.client.server;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torvizo.wkremote.client.discovery.NetUtils;
import com.torvizo.wkremote.client.pushscreen.MediaThumbnailLoader;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.Map;

public class CastController extends NanoHTTPD {
    /** The port the TV pulls pushed media from. */
    public static final int PORT = 12820;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built server to
     * other threads.
     */
    private static volatile CastController instance;
    /**
     * Held weakly so the server does not keep a screen or other context alive; once it is
     * collected, every request answers 404.
     */
    private WeakReference<Context> contextRef;
    /**
     * Guards start so repeated getInstance calls start the server at most once until stop resets
     * it.
     */
    private boolean initialized = false;
    private int retryCount;

    private CastController(Context context) {
        super(hostOf(context), PORT);
        setAsyncRunner(new DefaultAsyncRunner());
    }

    // Listens on the phone's Wi-Fi address, where the TV reaches it; loopback without Wi-Fi.
    private static String hostOf(Context context) {
        int ip = NetUtils.getWifiIpAddress(context);
        return ip == 0 ? "127.0.0.1" : NetUtils.intToAddress(ip).getHostAddress();
    }

    public static CastController getInstance(Context context) {
        if (instance == null) {
            synchronized (CastController.class) {
                if (instance == null) {
                    // The listen address is chosen only here, so a Wi-Fi address that changes
                    // later is not picked up by the existing instance.
                    instance = new CastController(context);
                }
            }
        }
        return instance.attachContext(context);
    }

    private CastController attachContext(Context context) {
        contextRef = new WeakReference<>(context);
        if (!initialized) {
            initialized = true;
            try {
                // A failed start is tried once more; if that also fails the trace is printed and
                // initialized stays true, so later calls do not try again until stop.
                start();
            } catch (IOException e) {
                retryCount++;
                try {
                    start();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public final void stop() {
        super.stop();
        // Reset after stopping so attachContext will call start on the next getInstance.
        initialized = false;
    }

    @Override
    public final Response serve(IHTTPSession session) {
        return handleRequest(session);
    }

    /**
     * Both builders advertise byte ranges so the TV player knows it can seek with Range requests.
     */
    private static Response newResponse(Response.Status status, String mimeType, InputStream data) {
        Response res = new Response(status, mimeType, data);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    private static Response newResponse(Response.Status status, String mimeType, String txt) {
        Response res = new Response(status, mimeType, txt);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    private Response serveFile(Map<String, String> header, File file, String mime) {
        Response res;
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() +
                    file.lastModified() + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // With "bytes=200-499" both ends parse; with "bytes=200-" the start is set
                        // before the empty end throws, leaving endAt at -1; "bytes=-500" has the
                        // dash first and keeps the defaults.
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Change return code and add Content-Range header when skipping is
            // requested
            long fileLen = file.length();

            // Any Range header, even one without the "bytes=" prefix or with bad numbers, takes
            // this path; with the defaults 0 and -1 it returns the whole file as 206.
            if (range != null && startFrom >= 0) {
                // An empty file has length 0, so even a start of 0 gets 416 here.
                if (startFrom >= fileLen) {
                    res = newResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    res.addHeader("ETag", etag);
                } else {
                    // An open or too-large end is clamped to the last byte: for a 1000-byte file
                    // and "bytes=200-", endAt becomes 999 and newLen 800.
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    FileInputStream fis = new RangeFileInputStream(this, file, newLen);
                    // The stream is built with the byte count and then moved to the first
                    // requested byte; for "bytes=200-499" that is offset 200 with 300 bytes and
                    // Content-Range "bytes 200-499/1000".
                    fis.skip(startFrom);

                    res = newResponse(Response.Status.PARTIAL_CONTENT, mime, fis);
                    res.addHeader("Content-Length", String.valueOf(dataLen));
                    res.addHeader("Content-Range", "bytes " + startFrom + "-"
                            + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {
                // Without a Range header, a matching If-None-Match returns 304 with no body;
                // otherwise the full file is sent as 200.
                if (etag.equals(header.get("if-none-match"))) {
                    res = newResponse(Response.Status.NOT_MODIFIED, mime, "");
                } else {
                    res = newResponse(Response.Status.OK, mime, new FileInputStream(file));
                    res.addHeader("Content-Length", String.valueOf(fileLen));
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // Any read or open failure while building the response becomes 403 rather than 404.
            res = newResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: Reading file failed.");
        }
        return res;
    }

    private Response handleRequest(IHTTPSession session) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return new Response(Response.Status.NOT_FOUND, "text/json; charset=utf-8", "Not found");
        }
        Map<String, String> parms = session.getParms();
        ctx.getPackageManager();
        // A missing or unknown action maps to UNKNOW, which falls through to the 404 below.
        Action action = Action.fromAction(parms.get("action"));
        File target;
        Response response = null;
        String imagePath = null;
        String videoPath = null;
        String mimeType = null;
        switch (action) {
            case PULL_IMAGE:
                imagePath = parms.get("imagepath");
                mimeType = parms.get("mimetype");
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        // A mimetype naming video makes the image path a video whose thumbnail
                        // file is served instead of the file itself.
                        if (mimeType != null && mimeType.contains("video")) {
                            target = MediaThumbnailLoader.getThumbnailFile(ctx, imagePath);
                            FileInputStream fis = new FileInputStream(target);
                            response = new Response(Response.Status.OK, TextUtils.isEmpty(mimeType) ? "image/png" : mimeType, fis);
                            response.addHeader("Cache-Control", "public, max-age=3153600");
                            return response;
                        } else if (isSharedMedia(imagePath)) {
                            target = new File(imagePath);
                            FileInputStream fis = new FileInputStream(target);
                            response = new Response(Response.Status.OK, TextUtils.isEmpty(mimeType) ? "image/png" : mimeType, fis);
                            response.addHeader("Cache-Control", "public, max-age=3153600");
                            return response;
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case PULL_VIDEO:
                videoPath = parms.get("videopath");
                // Videos must also lie under shared storage before serveFile is used, which adds
                // range, length and ETag headers.
                if (!TextUtils.isEmpty(videoPath) && isSharedMedia(videoPath)) {
                    try {
                        target = new File(videoPath);
                        return serveFile(session.getHeaders(), target, URLConnection.guessContentTypeFromName(videoPath));
                    } catch (Exception p) {
                    }
                }
                break;
            default:
                break;
        }
        // Reached when a branch did not return, including when opening a file threw and the
        // exception was swallowed.
        if (response == null) {
            response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }
        return response;
    }

    // Only files inside the phone's shared storage, where its pictures and videos are, are served.
    private static boolean isSharedMedia(String path) {
        try {
            String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", and the trailing separator on root stops a sibling
            // directory that only shares the prefix from matching.
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    public enum Action {
        PULL_IMAGE("pull_image"),
        PULL_VIDEO("pull_video"),
        UNKNOW("");

        private String action;

        Action(String action) {
            this.action = action;
        }

        /**
         * Matching is exact and case-sensitive against the stored strings; null is checked first
         * because UNKNOW's empty string would otherwise be compared.
         */
        public static Action fromAction(String action) {
            if (action != null) {
                for (Action a : values()) {
                    if (a.action.equals(action)) {
                        return a;
                    }
                }
            }
            return Action.UNKNOW;
        }
    }
}

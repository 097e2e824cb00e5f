package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP helpers shared by the stand-in servers (the TV box and the cloud backend): query and
 * form decoding, reading a request body, writing a reply.
 */
public final class Http {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Http() {
    }

    /** Decodes "a=1&b=x%20y" into a map; a name without "=" maps to "". Later names win. */
    public static Map<String, String> decode(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(unescape(name), unescape(value));
        }
        return map;
    }

    public static String unescape(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The request body; HttpServer has already undone a chunked transfer encoding. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        return read(exchange.getRequestBody());
    }

    /** All that is left in the stream. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The parts of a multipart/form-data body by their field names (the raw bytes of each); empty
     * when the body is not well formed: each part must start after CRLF "--" boundary.
     */
    public static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + contentType.substring(at + 9).replace("\"", "").trim();
        if (!("\r\n" + text).startsWith(delimiter)) {
            return parts;
        }
        for (int start = delimiter.length() - 2, end; (end = text.indexOf(delimiter, start)) >= 0; start = end + delimiter.length()) {
            int head = text.indexOf("\r\n\r\n", start);
            Matcher name = NAME.matcher(text.substring(start, Math.max(head, start)));
            if (head < 0 || head > end || !name.find()) {
                return new LinkedHashMap<String, byte[]>();
            }
            parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, end));
        }
        return parts;
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    public static void text(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}

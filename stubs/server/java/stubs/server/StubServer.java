// Stand-in for the servers the app talks to (they can't be had here): one JDK HttpServer on a
// loopback port (the system property stubserver.port, 8780 by default, the port R.array.host
// names), started in-process by the tests and by the start command. The font-store API lives
// under /fontstore, the app's own API under /show. Starting it points the SDK's ApiUrls and the
// app's ServerUrls at it through the system properties fontsdk.baseUrl and show.baseUrl, which
// they read when they load. Robolectric may load this class more than once in one JVM; the
// server started first serves them all.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StubServer {

    private static HttpServer server;
    private static String baseUrl;

    private StubServer() {
    }

    /** Starts the server once per class loader and returns its base address, e.g. http://127.0.0.1:40000. */
    public static synchronized String start() {
        // The address travels in a system property to any copy of this class that Robolectric
        // loads again. Only the first copy binds the port, and in later copies server stays null.
        if (baseUrl == null) {
            baseUrl = System.getProperty("stubserver.baseUrl");
        }
        if (baseUrl == null) {
            int port = Integer.parseInt(System.getProperty("stubserver.port", "8780"));
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start on port " + port, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            new FontStoreApi(baseUrl + "/fontstore").register(server);
            new AppApi(baseUrl + "/show").register(server);
            new PictureApi(baseUrl + "/show").register(server);
            new ExpressionApi(baseUrl + "/show").register(server);
            new WallpaperApi(baseUrl + "/show").register(server);
            new DynamicApi(baseUrl + "/show").register(server);
            new UserApi(baseUrl + "/show").register(server);
            new DiscoveryApi(baseUrl + "/show").register(server);
            new WeixinApi().register(server);
            server.start();
            System.setProperty("stubserver.baseUrl", baseUrl);
            System.setProperty("fontsdk.baseUrl", baseUrl);
            System.setProperty("show.baseUrl", baseUrl);
            System.setProperty("weixin.apiUrl", baseUrl + "/weixin");
        }
        return baseUrl;
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        return readAll(exchange.getRequestBody());
    }

    static byte[] readResource(String path) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves a PNG the server holds, or 404 for one it doesn't (or a path leaving its folder). */
    static void sendImage(HttpExchange exchange, String resource) throws IOException {
        byte[] image = resource.contains("..") ? null : readResource(resource);
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", image);
        }
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // In the JDK HttpServer, a length of -1 means no body and 0 would mean a chunked one, so
        // an empty body is sent as -1.
        exchange.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a file's bytes, honouring a single "Range: bytes=a-b" (or "a-") with 206, and HEAD
     * with its length and "Accept-Ranges: bytes".
     */
    static void sendFile(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = to - from + 1;
        exchange.sendResponseHeaders(code, length);
        OutputStream out = exchange.getResponseBody();
        // Sent in slices at about a slow phone network's pace, so a download can be paused midway.
        for (int at = from; at <= to; at += 8192) {
            out.write(data, at, Math.min(8192, to + 1 - at));
            out.flush();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        exchange.close();
    }
}

// Stand-in for the app's picture-upload API (it can't be had here), under /show/picture: a picture
// posted as multipart/form-data (part "picFile") is checked against the kinds and the size limit of
// data/show/picture.json, kept in memory for the life of the server with a thumbnail made from it,
// and served back from the addresses the answer names. Answers use the app's envelope
// ({"code": "0", "msg": ..., "responseData": ...}); a stored picture is answered as
// {picUrl, thumPicUrl, picType, picName}.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class PictureApi {

    private static final String FILES = "/picture/files/";
    private static final String THUMBS = "/picture/thumbs/";

    private final String base;
    private final Gson gson = new Gson();
    private final int maxBytes;
    private final int thumbSize;
    /** The kinds of picture taken, in the order of data/show/picture.json. */
    private final List<Kind> kinds = new ArrayList<>();

    private final Map<String, Stored> files = new LinkedHashMap<>();
    private final Map<String, byte[]> thumbs = new LinkedHashMap<>();
    private int nextId = 1;

    private static final class Kind {
        String picType;
        String extension;
        String mimeType;
        byte[] magic;
    }

    private static final class Stored {
        byte[] data;
        String mimeType;
    }

    /** One part of a multipart body. */
    private static final class Part {
        String name;
        String fileName;
        byte[] data;
    }

    PictureApi(String base) {
        this.base = base;
        try {
            JsonObject data = JsonParser.parseString(new String(StubServer.readResource("/show/picture.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            maxBytes = data.get("maxBytes").getAsInt();
            thumbSize = data.get("thumbSize").getAsInt();
            for (JsonElement element : data.getAsJsonArray("kinds")) {
                JsonObject object = element.getAsJsonObject();
                Kind kind = new Kind();
                kind.picType = object.get("picType").getAsString();
                kind.extension = object.get("extension").getAsString();
                kind.mimeType = object.get("mimeType").getAsString();
                String magic = object.get("magic").getAsString();
                kind.magic = new byte[magic.length() / 2];
                for (int i = 0; i < kind.magic.length; i++) {
                    kind.magic[i] = (byte) Integer.parseInt(magic.substring(2 * i, 2 * i + 2), 16);
                }
                kinds.add(kind);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("picture data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext("/show/picture", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/show".length());
        if (path.startsWith(FILES) || path.startsWith(THUMBS)) {
            serve(exchange, path);
            return;
        }
        if (!"/picture/upload".equals(path)) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Object answer;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = boundary(type);
        byte[] body = StubServer.readBody(exchange);
        if (boundary == null) {
            answer = AppApi.failure("1", "picture must be sent as multipart/form-data");
        } else {
            Part picture = null;
            for (Part part : parts(body, boundary)) {
                if ("picFile".equals(part.name)) {
                    picture = part;
                }
            }
            answer = store(picture);
        }
        StubServer.sendJson(exchange, gson.toJson(answer));
    }

    private Object store(Part picture) {
        if (picture == null || picture.data.length == 0) {
            return AppApi.failure("1", "no picture sent");
        }
        if (picture.data.length > maxBytes) {
            return AppApi.failure("2", "picture larger than " + maxBytes + " bytes");
        }
        Kind kind = kindOf(picture.data);
        if (kind == null) {
            return AppApi.failure("3", "not a picture of a known kind");
        }
        byte[] thumb = thumbnail(picture.data);
        if (thumb == null) {
            return AppApi.failure("3", "picture can't be read");
        }
        String id;
        synchronized (this) {
            id = "p" + (nextId++);
            Stored stored = new Stored();
            stored.data = picture.data;
            stored.mimeType = kind.mimeType;
            files.put(id + "." + kind.extension, stored);
            thumbs.put(id + ".png", thumb);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("picUrl", base + FILES + id + "." + kind.extension);
        item.put("thumPicUrl", base + THUMBS + id + ".png");
        item.put("picType", kind.picType);
        item.put("picName", picture.fileName == null ? id + "." + kind.extension : picture.fileName);
        return AppApi.envelope(item);
    }

    private void serve(HttpExchange exchange, String path) throws IOException {
        byte[] data = null;
        String mimeType = "image/png";
        synchronized (this) {
            if (path.startsWith(FILES)) {
                Stored stored = files.get(path.substring(FILES.length()));
                if (stored != null) {
                    data = stored.data;
                    mimeType = stored.mimeType;
                }
            } else {
                data = thumbs.get(path.substring(THUMBS.length()));
            }
        }
        if (data == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.send(exchange, 200, mimeType, data);
        }
    }

    private Kind kindOf(byte[] data) {
        for (Kind kind : kinds) {
            if (startsWith(data, 0, kind.magic)) {
                return kind;
            }
        }
        return null;
    }

    /** A PNG no larger than thumbSize on its longer side, or null when the picture can't be read. */
    private byte[] thumbnail(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, thumbSize / (double) Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = thumb.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "png", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The boundary of a multipart/form-data content type, or null for any other type. */
    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String parameter : contentType.split(";")) {
            parameter = parameter.trim();
            if (parameter.toLowerCase().startsWith("boundary=")) {
                String value = parameter.substring("boundary=".length()).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    /** The parts of a multipart body: each starts after a "--boundary" line and ends before the next. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--boundary--" closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // The CRLF before the next delimiter belongs to the delimiter, not to the content.
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            Part part = part(body, start, end);
            if (part != null) {
                parts.add(part);
            }
            at = next;
        }
        return parts;
    }

    private static Part part(byte[] body, int start, int end) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headersEnd = indexOf(body, blank, start);
        int contentStart = headersEnd + blank.length;
        if (headersEnd < 0 || headersEnd > end) {
            byte[] bareBlank = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headersEnd = indexOf(body, bareBlank, start);
            contentStart = headersEnd + bareBlank.length;
            if (headersEnd < 0 || headersEnd > end) {
                return null;
            }
        }
        Part part = new Part();
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                part.name = attribute(line, "name");
                part.fileName = attribute(line, "filename");
            }
        }
        int length = Math.max(0, end - contentStart);
        part.data = new byte[length];
        System.arraycopy(body, contentStart, part.data, 0, length);
        return part;
    }

    /** The value of key="value" (or key=value) in a Content-Disposition line. */
    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String value = piece.substring(key.length() + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] data, int at) {
        if (at < data.length && data[at] == '\r') {
            at++;
        }
        if (at < data.length && data[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(0, from); i + pattern.length <= data.length; i++) {
            if (startsWith(data, i, pattern)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean startsWith(byte[] data, int at, byte[] pattern) {
        if (at + pattern.length > data.length) {
            return false;
        }
        for (int j = 0; j < pattern.length; j++) {
            if (data[at + j] != pattern[j]) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the app's dynamic text API (it can't be had here): under /show/dynamic, the list of
// text animations from data/show/dynamic.json, ordered by their sort key and filtered by an optional
// "type" parameter, and the animations' preview GIFs from data/show/dynamic/, in the envelope the
// app reads ({"code": "0", "msg": ..., "responseData": ...}).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DynamicApi {

    private static final String CONTEXT = "/show/dynamic";

    private final String base;
    private final Gson gson = new Gson();
    private final JsonObject data;

    /** @param base the address of the app's API, e.g. http://127.0.0.1:8780/show */
    DynamicApi(String base) {
        this.base = base;
        try {
            data = JsonParser.parseString(new String(StubServer.readResource("/show/dynamic.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("dynamic data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext(CONTEXT, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        if (path.startsWith("/previews/")) {
            String name = path.substring("/previews/".length());
            byte[] gif = name.isEmpty() || name.contains("/") || name.contains("..")
                    ? null : StubServer.readResource("/show/dynamic/" + name);
            if (gif == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "image/gif", gif);
            }
            return;
        }
        if (!path.equals("/anims")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = AppApi.form(exchange);
        String type = form.get("type");
        if (type != null && !type.matches("\\d+")) {
            StubServer.sendJson(exchange, gson.toJson(AppApi.failure("1", "bad type: " + type)));
            return;
        }
        StubServer.sendJson(exchange, gson.toJson(AppApi.envelope(anims(type == null ? null : Integer.valueOf(type)))));
    }

    /** The animations in sort order; only those of the given type when type is not null. */
    private List<Map<String, Object>> anims(Integer type) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("anims")) {
            JsonObject anim = element.getAsJsonObject();
            if (type == null || anim.get("type").getAsInt() == type) {
                chosen.add(anim);
            }
        }
        chosen.sort(Comparator.comparingInt(anim -> anim.get("sort").getAsInt()));
        List<Map<String, Object>> anims = new ArrayList<>();
        for (JsonObject anim : chosen) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("animId", anim.get("animId").getAsString());
            item.put("name", anim.get("name").getAsString());
            item.put("type", anim.get("type").getAsInt());
            item.put("sort", anim.get("sort").getAsInt());
            item.put("previewUrl", base + "/dynamic/previews/" + anim.get("preview").getAsString());
            anims.add(item);
        }
        return anims;
    }
}

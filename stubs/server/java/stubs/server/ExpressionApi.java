// Stand-in for the app's expression (sticker maker) API (it can't be had here): under
// /show/expression it pages the pendant list of data/show/expression.json (only pendants that are
// online, in their sort order) and serves the pendant pictures of data/images/expression, in the
// envelope the app reads ({"code": "0", "msg": ..., "responseData": ...}).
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

final class ExpressionApi {

    private static final int DEFAULT_PAGE_SIZE = 30;

    private final String base;
    private final Gson gson = new Gson();
    private final List<JsonObject> pendants = new ArrayList<>();

    /** @param base the API's address, e.g. http://127.0.0.1:8780/show */
    ExpressionApi(String base) {
        this.base = base + "/expression";
        try {
            JsonObject data = JsonParser.parseString(new String(StubServer.readResource("/show/expression.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : data.getAsJsonArray("pendants")) {
                JsonObject pendant = element.getAsJsonObject();
                if (pendant.get("online").getAsBoolean()) {
                    pendants.add(pendant);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("expression data missing", e);
        }
        pendants.sort(Comparator.comparingInt(p -> p.get("sort").getAsInt()));
    }

    void register(HttpServer server) {
        server.createContext("/show/expression", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/show/expression".length());
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            StubServer.sendImage(exchange, "/images/expression/" + name.replace('/', '_'));
            return;
        }
        if ("/pendants".equals(path)) {
            StubServer.sendJson(exchange, gson.toJson(pendants(AppApi.form(exchange))));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** One page (pageNum from 1, pageSize items) of the online pendants. */
    private Map<String, Object> pendants(Map<String, String> form) {
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(form.getOrDefault("pageNum", "1"));
            pageSize = Integer.parseInt(form.getOrDefault("pageSize", String.valueOf(DEFAULT_PAGE_SIZE)));
        } catch (NumberFormatException e) {
            return AppApi.failure("1", "invalid page");
        }
        if (pageNum < 1 || pageSize < 1) {
            return AppApi.failure("1", "invalid page");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        long from = (long) (pageNum - 1) * pageSize;
        for (long i = from; i < Math.min(pendants.size(), from + pageSize); i++) {
            JsonObject pendant = pendants.get((int) i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("expressionId", pendant.get("expressionId").getAsString());
            item.put("expressionName", pendant.get("expressionName").getAsString());
            item.put("expressionThumUrl", image(pendant.get("thumb").getAsString()));
            item.put("expressionUrl", image(pendant.get("image").getAsString()));
            item.put("expressionTextColor", pendant.get("textColor").getAsString());
            page.add(item);
        }
        return AppApi.envelope(page);
    }

    private String image(String name) {
        return base + "/images/" + name;
    }
}

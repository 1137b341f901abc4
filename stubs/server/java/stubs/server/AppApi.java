// Stand-in for the app's own server API (it can't be had here), under /show: answers from the
// data in data/show/app.json and the pictures in data/images, in the envelope the app reads
// ({"code": "0", "msg": ..., "responseData": ...}).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppApi {

    private final String base;
    private final Gson gson = new Gson();
    private final JsonObject data;

    AppApi(String base) {
        this.base = base;
        try {
            data = JsonParser.parseString(new String(StubServer.readResource("/show/app.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("app data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext("/show", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/show".length());
        if (path.startsWith("/images/")) {
            StubServer.sendImage(exchange, "/images/" + path.substring("/images/".length()));
            return;
        }
        Map<String, String> form = form(exchange);
        Object answer = answer(path, form);
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.sendJson(exchange, gson.toJson(answer));
        }
    }

    private Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/menu/list":
                return envelope(menus());
            case "/ad/splash":
                return splashAd();
            case "/home/images":
                return envelope(homeImages());
            default:
                return null;
        }
    }

    /** Parameters of the query string and of an urlencoded body together. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StubServer.readBody(exchange);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                form.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        return form;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    static Map<String, Object> envelope(Object responseData) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "0");
        answer.put("msg", "success");
        answer.put("responseData", responseData);
        return answer;
    }

    static Map<String, Object> failure(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", message);
        answer.put("responseData", "");
        return answer;
    }

    private String image(String name) {
        return base + "/images/" + name;
    }

    private List<Map<String, Object>> menus() {
        List<Map<String, Object>> menus = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("menus")) {
            JsonObject menu = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("menuId", menu.get("menuId").getAsString());
            item.put("menuName", menu.get("menuName").getAsString());
            item.put("colorValue", menu.get("colorValue").getAsString());
            item.put("menuLink", menu.get("menuLink").getAsInt());
            item.put("menuSort", menu.get("menuSort").getAsInt());
            item.put("explainUrl", image(menu.get("explainImage").getAsString()));
            menus.add(item);
        }
        return menus;
    }

    /** The first active splash ad, or a failure answer when none is active. */
    private Map<String, Object> splashAd() {
        for (JsonElement element : data.getAsJsonArray("splashAds")) {
            JsonObject ad = element.getAsJsonObject();
            if (ad.get("active").getAsBoolean()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("splashId", ad.get("splashId").getAsString());
                item.put("splashName", ad.get("splashName").getAsString());
                item.put("splashLink", base + "/ad/page/" + ad.get("splashId").getAsString());
                item.put("splashUrl", image(ad.get("image").getAsString()));
                return envelope(item);
            }
        }
        return failure("1", "no splash ad");
    }

    private List<Map<String, Object>> homeImages() {
        List<Map<String, Object>> images = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("homeImages")) {
            JsonObject image = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("backId", image.get("backId").getAsString());
            item.put("backName", image.get("backName").getAsString());
            item.put("backUrl", image(image.get("image").getAsString()));
            item.put("backThumUrl", image(image.get("image").getAsString()));
            images.add(item);
        }
        return images;
    }
}

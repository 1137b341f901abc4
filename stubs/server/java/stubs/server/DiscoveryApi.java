// Stand-in for the app's discovery (app recommendation) API (it can't be had here), under /show/ad/apps:
// the list of apps on line comes from data/show/discovery.json, in its "sort" order, in the app's envelope
// ({"code": "0", "msg": ..., "responseData": [{applicationName, applicationLink, applicationUrl}]}), with
// the list pictures in data/images/discovery. applicationLink is the app's page (/show/ad/apps/page/<id>),
// an HTML page whose download link (/show/ad/apps/download/<id>?p=.apk) serves the app's package file
// from data/show/discovery, and whose store link (tmast://appdetails?pname=<package>) hands over to the
// app store. An app taken off line is left out of the list, but its page and file are still found by id.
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

final class DiscoveryApi {

    private static final String CONTEXT = "/show/ad/apps";
    private static final String PAGE = "/page/";
    private static final String DOWNLOAD = "/download/";

    private final String base;
    private final Gson gson = new Gson();
    private final List<JsonObject> apps = new ArrayList<>();

    DiscoveryApi(String base) {
        this.base = base;
        try {
            JsonObject data = JsonParser.parseString(new String(StubServer.readResource("/show/discovery.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : data.getAsJsonArray("apps")) {
                apps.add(element.getAsJsonObject());
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("discovery data missing", e);
        }
        apps.sort(Comparator.comparingInt(app -> app.get("sort").getAsInt()));
    }

    void register(HttpServer server) {
        server.createContext(CONTEXT, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        if (path.isEmpty() || "/".equals(path)) {
            AppApi.form(exchange);
            StubServer.sendJson(exchange, gson.toJson(AppApi.envelope(onLine())));
        } else if (path.startsWith(PAGE)) {
            JsonObject app = byId(path.substring(PAGE.length()));
            if (app == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", page(app).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith(DOWNLOAD)) {
            JsonObject app = byId(path.substring(DOWNLOAD.length()));
            byte[] file = app == null ? null : StubServer.readResource("/show/discovery/" + app.get("file").getAsString());
            if (file == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Disposition",
                        "attachment; filename=\"" + app.get("file").getAsString() + "\"");
                StubServer.sendFile(exchange, "application/vnd.android.package-archive", file);
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The apps on line, in sort order, as the app reads them. */
    private List<Map<String, Object>> onLine() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject app : apps) {
            if (!app.get("online").getAsBoolean()) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("applicationName", app.get("applicationName").getAsString());
            item.put("applicationLink", base + "/ad/apps" + PAGE + app.get("appId").getAsString());
            item.put("applicationUrl", base + "/images/discovery/" + app.get("image").getAsString());
            list.add(item);
        }
        return list;
    }

    private JsonObject byId(String id) {
        for (JsonObject app : apps) {
            if (app.get("appId").getAsString().equals(id)) {
                return app;
            }
        }
        return null;
    }

    private String page(JsonObject app) {
        String id = app.get("appId").getAsString();
        String name = escape(app.get("applicationName").getAsString());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + name + "</title></head><body style=\"font-family:sans-serif;color:#2a262a\">"
                + "<img src=\"" + base + "/images/discovery/" + escape(app.get("image").getAsString())
                + "\" style=\"width:100%\">"
                + "<h2>" + name + "</h2>"
                + "<p>" + escape(app.get("description").getAsString()) + "</p>"
                + "<p><a id=\"download\" href=\"" + base + "/ad/apps" + DOWNLOAD + id + "?p=.apk\">下载安装</a></p>"
                + "<p><a id=\"store\" href=\"tmast://appdetails?pname="
                + escape(app.get("packageName").getAsString()) + "\">用应用宝下载</a></p>"
                + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

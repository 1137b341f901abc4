// Stand-in for the app's wallpaper and notepaper-background API (it can't be had here): wallpaper
// groups, the wallpapers of one group (with their text-box properties) and the paged notepaper
// backgrounds, answered from data/show/wallpaper.json, with the pictures in data/images/wallpaper
// and data/images/notepaper served under the two contexts' /images/ paths.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WallpaperApi {

    private static final String WALLPAPER = "/show/wallpaper";
    private static final String NOTEPAPER_BG = "/show/notepaper/backgrounds";
    private static final int DEFAULT_PAGE_SIZE = 10;

    private final String base;
    private final Gson gson = new Gson();
    private final JsonObject data;

    /** @param base the address of the app API, e.g. http://127.0.0.1:8780/show */
    WallpaperApi(String base) {
        this.base = base;
        try {
            data = JsonParser.parseString(new String(StubServer.readResource("/show/wallpaper.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("wallpaper data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext(WALLPAPER, this::handleWallpaper);
        server.createContext(NOTEPAPER_BG, this::handleNotepaperBg);
    }

    private void handleWallpaper(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(WALLPAPER.length());
        if (path.startsWith("/images/")) {
            StubServer.sendImage(exchange, "/images/wallpaper/" + path.substring("/images/".length()));
            return;
        }
        Map<String, String> form = AppApi.form(exchange);
        Object answer;
        switch (path) {
            case "/groups":
                answer = AppApi.envelope(groups());
                break;
            case "/list":
                answer = wallpapers(form.get("wpGroupId"));
                break;
            default:
                answer = null;
        }
        send(exchange, answer);
    }

    private void handleNotepaperBg(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(NOTEPAPER_BG.length());
        if (path.startsWith("/images/")) {
            StubServer.sendImage(exchange, "/images/notepaper/" + path.substring("/images/".length()));
            return;
        }
        Map<String, String> form = AppApi.form(exchange);
        // Only the bare context path answers; any other sub-path that is not an image is a 404.
        send(exchange, path.isEmpty() || path.equals("/") ? notepaperBackgrounds(form) : null);
    }

    private void send(HttpExchange exchange, Object answer) throws IOException {
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.sendJson(exchange, gson.toJson(answer));
        }
    }

    private List<Map<String, Object>> groups() {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("wallpaperGroups")) {
            JsonObject group = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("wpGroupId", group.get("wpGroupId").getAsString());
            item.put("wpGroupName", group.get("wpGroupName").getAsString());
            item.put("wpGroupFont", group.get("wpGroupFont").getAsString());
            item.put("wpGroupUrl", base + "/wallpaper/images/" + group.get("image").getAsString());
            item.put("wpGroupSort", group.get("wpGroupSort").getAsInt());
            groups.add(item);
        }
        return groups;
    }

    /** The wallpapers of one group; a missing or unknown group id is a failure answer. */
    private Map<String, Object> wallpapers(String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            return AppApi.failure("1", "wpGroupId missing");
        }
        boolean known = false;
        for (JsonElement element : data.getAsJsonArray("wallpaperGroups")) {
            known |= groupId.equals(element.getAsJsonObject().get("wpGroupId").getAsString());
        }
        if (!known) {
            return AppApi.failure("2", "no wallpaper group " + groupId);
        }
        List<Map<String, Object>> wallpapers = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("wallpapers")) {
            JsonObject wallpaper = element.getAsJsonObject();
            if (!groupId.equals(wallpaper.get("wpGroupId").getAsString())) {
                continue;
            }
            String image = base + "/wallpaper/images/" + wallpaper.get("image").getAsString();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("wpId", wallpaper.get("wpId").getAsString());
            item.put("wpName", wallpaper.get("wpName").getAsString());
            item.put("wpAndroidUrl", image);
            item.put("wpIosUrl", image);
            item.put("wpThumUrl", base + "/wallpaper/images/" + wallpaper.get("thumb").getAsString());
            item.put("wpSort", wallpaper.get("wpSort").getAsInt());
            // The text-box properties go out as they are stored (their names are the client's).
            item.put("propertiesList", wallpaper.get("propertiesList"));
            wallpapers.add(item);
        }
        return AppApi.envelope(wallpapers);
    }

    /** One page (pageIndex from 1, pageSize default 10) of the notepaper backgrounds. */
    private Map<String, Object> notepaperBackgrounds(Map<String, String> form) {
        int pageIndex;
        int pageSize;
        try {
            pageIndex = Integer.parseInt(form.getOrDefault("pageIndex", "1"));
            pageSize = Integer.parseInt(form.getOrDefault("pageSize", String.valueOf(DEFAULT_PAGE_SIZE)));
        } catch (NumberFormatException e) {
            return AppApi.failure("1", "bad page");
        }
        if (pageIndex < 1 || pageSize < 1) {
            return AppApi.failure("1", "bad page");
        }
        List<JsonElement> all = new ArrayList<>();
        data.getAsJsonArray("notepaperBackgrounds").forEach(all::add);
        List<Map<String, Object>> page = new ArrayList<>();
        // The long multiplication keeps pageIndex times pageSize from overflowing int. A page past
        // the end is an empty list; e.g. pageIndex 3 with pageSize 10 over 25 backgrounds gives
        // items 20 to 24.
        long from = (long) (pageIndex - 1) * pageSize;
        for (long i = from; i < Math.min(all.size(), from + pageSize); i++) {
            JsonObject bg = all.get((int) i).getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("noteId", bg.get("noteId").getAsString());
            item.put("noteName", bg.get("noteName").getAsString());
            item.put("noteBackUrl", base + "/notepaper/backgrounds/images/" + bg.get("image").getAsString());
            item.put("noteThumUrl", base + "/notepaper/backgrounds/images/" + bg.get("thumb").getAsString());
            for (String key : new String[]{"textColor", "textSize", "hlTextColor", "hlTextSize",
                    "textShadowColor", "shadowDx", "shadowDy", "shadowRadius", "noneAlign"}) {
                item.put(key, bg.get(key).getAsString());
            }
            page.add(item);
        }
        return AppApi.envelope(page);
    }
}

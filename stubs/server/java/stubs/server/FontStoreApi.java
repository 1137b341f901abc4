// Stand-in for the font store's API (it can't be had here): every endpoint of
// me.myfont.fontsdk.config.ApiUrls, answered from the catalog in data/fontstore/catalog.json and
// the real font files in data/fonts (served as .ttf and zipped the way the SDK unpacks them).
// Lists are paged and filtered, searches really match names, downloads count, and the app-key
// check always refuses (data "false").
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FontStoreApi {

    private static final int DEFAULT_PAGE_SIZE = 10;

    private final String base;
    private final Gson gson = new Gson();
    private final JsonObject catalog;
    private final Map<String, byte[]> ttfFiles = new HashMap<>();
    private final Map<String, byte[]> zipFiles = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();

    FontStoreApi(String base) {
        this.base = base;
        try {
            catalog = JsonParser.parseString(new String(StubServer.readResource("/fontstore/catalog.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : catalog.getAsJsonArray("fonts")) {
                JsonObject font = element.getAsJsonObject();
                String file = font.get("file").getAsString();
                byte[] ttf = StubServer.readResource("/fontstore/fonts/" + file);
                ttfFiles.put(font.get("fontId").getAsString(), ttf);
                zipFiles.put(font.get("fontId").getAsString(), zip(file, ttf));
                downloads.put(font.get("fontId").getAsString(), font.get("downloads").getAsInt());
            }
        } catch (IOException e) {
            throw new IllegalStateException("font store data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext("/fontstore", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/fontstore".length());
        if (path.startsWith("/files/")) {
            serveFontFile(exchange, path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/images/")) {
            StubServer.sendImage(exchange, "/images/" + path.substring("/images/".length()));
            return;
        }
        byte[] body = StubServer.readBody(exchange);
        JsonObject request = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Object answer = answer(path, request);
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.sendJson(exchange, gson.toJson(answer));
        }
    }

    private Object answer(String path, JsonObject request) {
        switch (path) {
            case "/app/sdk/verifyAppkeyAndbundleId":
                // The licence check of the stand-in always refuses.
                return envelope("data", "false");
            case "/recommend/getrecommendpage":
                return recommendPage(page(request));
            case "/recommend/getbannerlist":
                return envelope("responseData", banners());
            case "/fontlabel/getdownloads":
                return envelope("responseData", rank());
            case "/fontlabel/getnewlist":
                return listPage(fonts(), page(request), size(request));
            case "/fontdetail/search":
                return listPage(search(searchMap(request, "searchStr")), page(request), size(request));
            case "/fontdetail/getfontdetail":
                return envelope("responseData", detail(searchMap(request, "fontId")));
            case "/fontdetail/getserieslist":
                return listPage(series(searchMap(request, "searchStr")), page(request), size(request));
            case "/fontdetail/getattributes":
                return envelope("data", attributes());
            case "/fontdetail/fontseries/getfontlist":
                return listPage(withLabels(searchMap(request, "seriesId")), page(request), size(request));
            case "/subject/getlist":
                return listPage(themes(), page(request), size(request));
            case "/subject/getheader":
                return envelope("responseData", theme(searchMap(request, "subjectId")));
            case "/subject/getfontlist":
                return listPage(themeFonts(searchMap(request, "subjectId")), page(request), size(request));
            case "/download/addStaticsNum":
                return countDownload(request.has("fontId") ? request.get("fontId").getAsString() : null);
            case "/app/sdk/geturlbyfontid":
                JsonObject font = findFont(searchMap(request, "fontId"));
                return font == null ? error("no such font") : envelope("data", downloadUrl(font));
            case "/app/sdk/getlabellistbyappkey":
                return envelope("data", labels());
            case "/app/sdk/getfontbyappkey":
                return appKeyFonts(request);
            default:
                return null;
        }
    }

    // ---- requests

    private static int page(JsonObject request) {
        return request.has("pageNumber") ? Integer.parseInt(request.get("pageNumber").getAsString()) : 0;
    }

    private static int size(JsonObject request) {
        int size = request.has("pageSize") ? Integer.parseInt(request.get("pageSize").getAsString()) : DEFAULT_PAGE_SIZE;
        return size < 1 ? DEFAULT_PAGE_SIZE : size;
    }

    private static String searchMap(JsonObject request, String key) {
        for (String map : new String[]{"searchMap", "parMap"}) {
            if (request.has(map) && request.getAsJsonObject(map).has(key)) {
                return request.getAsJsonObject(map).get(key).getAsString();
            }
        }
        return null;
    }

    // ---- answers

    private static Map<String, Object> envelope(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "0");
        answer.put("msg", "success");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "1");
        answer.put("msg", message);
        return answer;
    }

    private Map<String, Object> listPage(List<Map<String, Object>> items, int page, int size) {
        int from = Math.min(items.size(), page * size);
        int to = Math.min(items.size(), from + size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageNumber", page);
        data.put("isLastPage", to >= items.size());
        data.put("list", new ArrayList<>(items.subList(from, to)));
        return envelope("responseData", data);
    }

    private Map<String, Object> recommendPage(int page) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageNumber", page);
        data.put("isLastPage", true);
        List<Map<String, Object>> newFonts = new ArrayList<>();
        List<Map<String, Object>> goodFonts = new ArrayList<>();
        if (page == 0) {
            for (JsonElement element : catalog.getAsJsonArray("fonts")) {
                JsonObject font = element.getAsJsonObject();
                if (font.get("isNew").getAsBoolean()) {
                    newFonts.add(font(font));
                }
                if (font.get("isGood").getAsBoolean()) {
                    goodFonts.add(font(font));
                }
            }
        }
        data.put("newProductBos", newFonts);
        data.put("goodProductBos", goodFonts);
        data.put("subjectPicBos", page == 0 ? themes() : new ArrayList<>());
        return envelope("responseData", data);
    }

    private List<Map<String, Object>> banners() {
        List<Map<String, Object>> banners = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("bannerType", banner.get("bannerType").getAsString());
            item.put("picUrl", image(banner.get("image").getAsString()));
            if ("1".equals(banner.get("bannerType").getAsString())) {
                item.put("fontId", banner.get("target").getAsString());
            } else {
                item.put("appH5Url", base + "/subject/" + banner.get("target").getAsString());
            }
            banners.add(item);
        }
        return banners;
    }

    private List<Map<String, Object>> fonts() {
        List<Map<String, Object>> fonts = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("fonts")) {
            fonts.add(font(element.getAsJsonObject()));
        }
        return fonts;
    }

    private List<Map<String, Object>> rank() {
        List<Map<String, Object>> fonts = fonts();
        fonts.sort(Comparator.comparingInt((Map<String, Object> font) -> (Integer) font.get("downloadNum")).reversed());
        return fonts;
    }

    private List<Map<String, Object>> search(String words) {
        List<Map<String, Object>> found = new ArrayList<>();
        if (words == null || words.trim().isEmpty()) {
            return found;
        }
        String needle = words.trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> font : fonts()) {
            if (((String) font.get("fontName")).toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(font);
            }
        }
        return found;
    }

    private Map<String, Object> detail(String fontId) {
        JsonObject font = findFont(fontId);
        return font == null ? null : font(font);
    }

    /** Series are the catalog's labels, each with the fonts that carry it. */
    private List<Map<String, Object>> series(String words) {
        List<Map<String, Object>> series = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("labels")) {
            JsonObject label = element.getAsJsonObject();
            String name = label.get("labelName").getAsString();
            if (words != null && !words.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("clientParentId", label.get("labelId").getAsString());
            item.put("fontName", name);
            item.put("author", "DejaVu");
            item.put("introduction", withLabels(label.get("labelId").getAsString()).size() + " fonts");
            series.add(item);
        }
        return series;
    }

    private List<Map<String, Object>> attributes() {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupName", "label");
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("labels")) {
            JsonObject label = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("itermId", label.get("labelId").getAsString());
            item.put("itermName", label.get("labelName").getAsString());
            items.add(item);
        }
        group.put("list", items);
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(group);
        return groups;
    }

    private List<Map<String, Object>> withLabels(String labelIds) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<String> wanted = labelIds == null || labelIds.isEmpty()
                ? new ArrayList<String>() : Arrays.asList(labelIds.split(","));
        for (JsonElement element : catalog.getAsJsonArray("fonts")) {
            JsonObject font = element.getAsJsonObject();
            for (JsonElement label : font.getAsJsonArray("labels")) {
                if (wanted.isEmpty() || wanted.contains(label.getAsString())) {
                    found.add(font(font));
                    break;
                }
            }
        }
        return found;
    }

    private List<Map<String, Object>> themes() {
        List<Map<String, Object>> themes = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("themes")) {
            themes.add(theme(element.getAsJsonObject()));
        }
        return themes;
    }

    private Map<String, Object> theme(String subId) {
        JsonObject theme = findTheme(subId);
        return theme == null ? null : theme(theme);
    }

    private Map<String, Object> theme(JsonObject theme) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("subId", theme.get("subId").getAsString());
        item.put("subjectName", theme.get("subjectName").getAsString());
        item.put("subjectIntroduction", theme.get("subjectIntroduction").getAsString());
        item.put("picUrl", image(theme.get("image").getAsString()));
        item.put("showPicUrl", image(theme.get("image").getAsString()));
        return item;
    }

    private List<Map<String, Object>> themeFonts(String subId) {
        List<Map<String, Object>> fonts = new ArrayList<>();
        JsonObject theme = findTheme(subId);
        if (theme != null) {
            for (JsonElement id : theme.getAsJsonArray("fonts")) {
                fonts.add(font(findFont(id.getAsString())));
            }
        }
        return fonts;
    }

    private Map<String, Object> countDownload(String fontId) {
        if (fontId == null || !downloads.containsKey(fontId)) {
            return error("no such font");
        }
        synchronized (downloads) {
            downloads.put(fontId, downloads.get(fontId) + 1);
        }
        return envelope("data", String.valueOf(downloads.get(fontId)));
    }

    private List<Map<String, Object>> labels() {
        List<Map<String, Object>> labels = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("labels")) {
            labels.add(gson.fromJson(element, LinkedHashMap.class));
        }
        return labels;
    }

    /**
     * The SDK's own font list: by label ids, or all; with a phone, all of them too, the fonts that
     * phone owns (the catalog's "owners") marked 1, the others 0.
     */
    private Map<String, Object> appKeyFonts(JsonObject request) {
        String mobile = searchMap(request, "mobile");
        List<Map<String, Object>> fonts = withLabels(mobile != null ? null : searchMap(request, "labelId"));
        for (Map<String, Object> font : fonts) {
            // The SDK's list carries no labels or pictures (those come with the detail).
            font.remove("labelListBos");
            font.remove("piclistbos");
            if (mobile != null) {
                JsonObject entry = findFont((String) font.get("fontId"));
                boolean owned = entry.has("owners") && entry.getAsJsonArray("owners").contains(new com.google.gson.JsonPrimitive(mobile));
                font.put("mark", owned ? 1 : 0);
            }
        }
        int page = page(request);
        int size = size(request);
        int from = Math.min(fonts.size(), page * size);
        int to = Math.min(fonts.size(), from + size);
        int totalPages = (fonts.size() + size - 1) / size;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", new ArrayList<>(fonts.subList(from, to)));
        data.put("totalElements", fonts.size());
        data.put("totalPages", totalPages);
        data.put("number", page);
        data.put("numberOfElements", to - from);
        data.put("size", String.valueOf(size));
        data.put("firstPage", page == 0);
        data.put("lastPage", page >= totalPages - 1);
        data.put("lastUpdateTime", 0L);
        return envelope("data", data);
    }

    // ---- fonts

    private JsonObject findFont(String fontId) {
        for (JsonElement element : catalog.getAsJsonArray("fonts")) {
            if (element.getAsJsonObject().get("fontId").getAsString().equals(fontId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findTheme(String subId) {
        for (JsonElement element : catalog.getAsJsonArray("themes")) {
            if (element.getAsJsonObject().get("subId").getAsString().equals(subId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String downloadUrl(JsonObject font) {
        String id = font.get("fontId").getAsString();
        return base + "/files/" + id + (font.get("zipped").getAsBoolean() ? ".zip" : ".ttf");
    }

    private String image(String name) {
        return base + "/images/" + name;
    }

    private Map<String, Object> font(JsonObject font) {
        String id = font.get("fontId").getAsString();
        byte[] ttf = ttfFiles.get(id);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fontId", id);
        item.put("versionId", id + ".1");
        item.put("fontName", font.get("fontName").getAsString());
        item.put("fontExampl", font.get("fontName").getAsString());
        item.put("showPicUrl", image(font.get("image").getAsString()));
        item.put("sdkShowPicUrl", image(font.get("image").getAsString()));
        item.put("fontAuthor", font.get("author").getAsString());
        item.put("fontIntroduction", font.get("introduction").getAsString());
        item.put("fontSize", (long) ttf.length);
        item.put("fileSize", (long) ttf.length);
        item.put("md5", md5(ttf));
        item.put("fontTTFDownUrl", base + "/files/" + id + ".ttf");
        item.put("fontZipDownUrl", base + "/files/" + id + ".zip");
        if (font.get("zipped").getAsBoolean()) {
            item.put("fontDownloadUrl", base + "/files/" + id + ".zip");
        }
        item.put("downloadNum", downloads.get(id));
        item.put("score", font.get("score").getAsString());
        item.put("totalPersonNum", String.valueOf(downloads.get(id) / 4));
        item.put("shareShortPath", base + "/share/" + id);
        List<Map<String, Object>> labels = new ArrayList<>();
        for (JsonElement labelId : font.getAsJsonArray("labels")) {
            for (JsonElement element : catalog.getAsJsonArray("labels")) {
                if (element.getAsJsonObject().get("labelId").getAsString().equals(labelId.getAsString())) {
                    labels.add(gson.fromJson(element, LinkedHashMap.class));
                }
            }
        }
        item.put("labelListBos", labels);
        List<Map<String, Object>> pictures = new ArrayList<>();
        Map<String, Object> picture = new LinkedHashMap<>();
        picture.put("picUrl", image(font.get("image").getAsString()));
        pictures.add(picture);
        item.put("piclistbos", pictures);
        return item;
    }

    private void serveFontFile(HttpExchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        byte[] data = "zip".equals(extension) ? zipFiles.get(id) : "ttf".equals(extension) ? ttfFiles.get(id) : null;
        if (data == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendFile(exchange, "zip".equals(extension) ? "application/zip" : "font/ttf", data);
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the app's user and label API (it can't be had here), under /show/user and /show/label:
// accounts registered through it (by phone and password, or by a QQ/WeChat sign-in) are kept in memory
// for the life of the server, passwords (the md5 the app sends) are checked against the stored one, and
// the labels come from data/show/user.json with their pictures in data/images. Answers use the app's
// envelope ({"code": "0", "msg": ..., "responseData": ...}); a user is answered as
// {userId, userType, nick, mobileNumber, showPicUrl}.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserApi {

    /** userType values: a phone account, a WeChat sign-in, a QQ sign-in. */
    static final String TYPE_MOBILE = "0";
    static final String TYPE_WEIXIN = "1";
    static final String TYPE_QQ = "2";

    private static final String PICTURES = "/user/pictures/";

    private final String base;
    private final Gson gson = new Gson();
    private final List<JsonObject> labels = new ArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextUserId = 10001;
    private int nextPicture = 1;

    private static final class Account {
        String userId;
        String userType;
        String nick;
        String mobileNumber = "";
        String showPicUrl = "";
        /** The md5 hex the app sent, or null for a sign-in account that has no password yet. */
        String password;
        /** openId (QQ) or unionId (WeChat) of a third-party account. */
        String thirdId;
        final Set<String> labelIds = new LinkedHashSet<>();
    }

    UserApi(String base) {
        this.base = base;
        try {
            JsonObject data = JsonParser.parseString(new String(StubServer.readResource("/show/user.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : data.getAsJsonArray("labels")) {
                labels.add(element.getAsJsonObject());
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("user data missing", e);
        }
    }

    void register(HttpServer server) {
        server.createContext("/show/user", this::handle);
        server.createContext("/show/label", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/show".length());
        if (path.startsWith(PICTURES)) {
            byte[] picture;
            synchronized (this) {
                picture = pictures.get(path.substring(PICTURES.length()));
            }
            if (picture == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "image/jpeg", picture);
            }
            return;
        }
        Map<String, String> form;
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] body = StubServer.readBody(exchange);
            form = AppApi.form(exchange);
            parseMultipart(type, body, form, files);
        } else {
            form = AppApi.form(exchange);
        }
        Object answer;
        synchronized (this) {
            answer = answer(path, form, files);
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.sendJson(exchange, gson.toJson(answer));
        }
    }

    private Object answer(String path, Map<String, String> form, Map<String, byte[]> files) {
        switch (path) {
            case "/user/enroll":
                return enroll(form);
            case "/user/login":
                return login(form);
            case "/user/password":
                return resetPassword(form);
            case "/user/nick":
                return changeNick(form);
            case "/user/picture":
                return changePicture(form, files);
            case "/user/mobile/change":
                return changeMobile(form);
            case "/user/mobile/bind":
                return bindMobile(form);
            case "/label/list":
                return labelList(form);
            case "/label/manage":
                return manageLabels(form);
            default:
                return null;
        }
    }

    /** Phone registration: {mobileNumber, password, appType}; a number can hold one account. */
    private Object enroll(Map<String, String> form) {
        String mobile = value(form, "mobileNumber");
        String password = value(form, "password");
        if (!isMobile(mobile) || password.isEmpty()) {
            return AppApi.failure("1", "手机号或密码不正确");
        }
        if (byMobile(mobile) != null) {
            return AppApi.failure("202", "该手机号已注册");
        }
        Account account = newAccount(TYPE_MOBILE, "用户" + mobile.substring(mobile.length() - 4));
        account.mobileNumber = mobile;
        account.password = password;
        return AppApi.envelope(user(account));
    }

    /**
     * One address for two sign-ins: with openId it is a QQ/WeChat sign-in {openId, unionId, userType,
     * nick, showPicUrl} that finds or makes the account of that id; otherwise a password login
     * {mobileNumber, password}.
     */
    private Object login(Map<String, String> form) {
        String openId = value(form, "openId");
        if (!openId.isEmpty()) {
            String userType = value(form, "userType");
            if (!TYPE_WEIXIN.equals(userType) && !TYPE_QQ.equals(userType)) {
                return AppApi.failure("1", "不支持的登录方式");
            }
            // For both sign-in types the account is keyed by unionId when the app sends one, and
            // by openId otherwise.
            String thirdId = value(form, "unionId").isEmpty() ? openId : value(form, "unionId");
            Account account = null;
            for (Account candidate : accounts.values()) {
                if (userType.equals(candidate.userType) && thirdId.equals(candidate.thirdId)) {
                    account = candidate;
                }
            }
            if (account == null) {
                String nick = value(form, "nick");
                // nextUserId is read before newAccount increments it, so the default nick names
                // the id the account gets, e.g. 用户10001.
                account = newAccount(userType, nick.isEmpty() ? "用户" + (nextUserId) : nick);
                account.thirdId = thirdId;
                account.showPicUrl = value(form, "showPicUrl");
            }
            return AppApi.envelope(user(account));
        }
        Account account = byMobile(value(form, "mobileNumber"));
        if (account == null) {
            return AppApi.failure("101", "该手机号未注册");
        }
        if (!samePassword(account.password, value(form, "password"))) {
            return AppApi.failure("102", "密码错误");
        }
        return AppApi.envelope(user(account));
    }

    /** Sets a new password for the account of a phone number: {mobileNumber, password}. */
    private Object resetPassword(Map<String, String> form) {
        Account account = byMobile(value(form, "mobileNumber"));
        String password = value(form, "password");
        if (account == null) {
            return AppApi.failure("101", "该手机号未注册");
        }
        if (password.isEmpty()) {
            return AppApi.failure("1", "密码不能为空");
        }
        account.password = password;
        return AppApi.envelope("");
    }

    /** {userId, nick, userType, appType}. */
    private Object changeNick(Map<String, String> form) {
        Account account = accounts.get(value(form, "userId"));
        String nick = value(form, "nick").trim();
        if (account == null) {
            return AppApi.failure("103", "用户不存在");
        }
        if (nick.isEmpty()) {
            return AppApi.failure("1", "昵称不能为空");
        }
        account.nick = nick;
        return AppApi.envelope(user(account));
    }

    /**
     * {userId, userType, appType, imageFile}: imageFile is the picture as Base64 text, or a file part
     * of a multipart body. The picture is then served under /show/user/pictures/.
     */
    private Object changePicture(Map<String, String> form, Map<String, byte[]> files) {
        Account account = accounts.get(value(form, "userId"));
        if (account == null) {
            return AppApi.failure("103", "用户不存在");
        }
        byte[] picture = files.get("imageFile");
        if (picture == null) {
            try {
                picture = Base64.getMimeDecoder().decode(value(form, "imageFile"));
            } catch (IllegalArgumentException e) {
                picture = null;
            }
        }
        if (picture == null || picture.length == 0) {
            return AppApi.failure("1", "图片不正确");
        }
        String name = account.userId + "-" + (nextPicture++) + ".jpg";
        pictures.put(name, picture);
        account.showPicUrl = base + PICTURES + name;
        return AppApi.envelope(user(account));
    }

    /** {userId, mobileNumber}: moves the account to a number no other account holds. */
    private Object changeMobile(Map<String, String> form) {
        Account account = accounts.get(value(form, "userId"));
        String mobile = value(form, "mobileNumber");
        Object refused = refuseMobile(account, mobile);
        if (refused != null) {
            return refused;
        }
        account.mobileNumber = mobile;
        return AppApi.envelope("");
    }

    /** {userId, mobileNumber, password}: binds a number to the account and sets its password. */
    private Object bindMobile(Map<String, String> form) {
        Account account = accounts.get(value(form, "userId"));
        String mobile = value(form, "mobileNumber");
        String password = value(form, "password");
        Object refused = refuseMobile(account, mobile);
        if (refused != null) {
            return refused;
        }
        if (password.isEmpty()) {
            return AppApi.failure("1", "密码不能为空");
        }
        account.mobileNumber = mobile;
        account.password = password;
        return AppApi.envelope("");
    }

    private Object refuseMobile(Account account, String mobile) {
        if (account == null) {
            return AppApi.failure("103", "用户不存在");
        }
        if (!isMobile(mobile)) {
            return AppApi.failure("1", "手机号不正确");
        }
        Account holder = byMobile(mobile);
        if (holder != null && holder != account) {
            return AppApi.failure("202", "该手机号已被使用");
        }
        return null;
    }

    /** Every label; with the userId of a known user each also says whether that user follows it. */
    private Object labelList(Map<String, String> form) {
        Account account = accounts.get(value(form, "userId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject label : labels) {
            Map<String, Object> item = new LinkedHashMap<>();
            String labelId = label.get("labelId").getAsString();
            item.put("labelId", labelId);
            item.put("labelName", label.get("labelName").getAsString());
            item.put("labelPicUrl", base + "/images/" + label.get("image").getAsString());
            if (account != null) {
                item.put("selected", account.labelIds.contains(labelId));
            }
            list.add(item);
        }
        return AppApi.envelope(list);
    }

    /** {userId, labelId}: labelId lists the ids the user follows from now on, joined by commas. */
    private Object manageLabels(Map<String, String> form) {
        Account account = accounts.get(value(form, "userId"));
        if (account == null) {
            return AppApi.failure("103", "用户不存在");
        }
        Set<String> chosen = new LinkedHashSet<>();
        // An empty labelId clears every followed label. One unknown id refuses the whole list and
        // leaves the old set as it was.
        for (String id : value(form, "labelId").split(",")) {
            String labelId = id.trim();
            if (labelId.isEmpty()) {
                continue;
            }
            boolean known = false;
            for (JsonObject label : labels) {
                known |= labelId.equals(label.get("labelId").getAsString());
            }
            if (!known) {
                return AppApi.failure("1", "标签不存在: " + labelId);
            }
            chosen.add(labelId);
        }
        account.labelIds.clear();
        account.labelIds.addAll(chosen);
        return AppApi.envelope("");
    }

    private Account newAccount(String userType, String nick) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.userType = userType;
        account.nick = nick;
        accounts.put(account.userId, account);
        return account;
    }

    private Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobileNumber)) {
                return account;
            }
        }
        return null;
    }

    private static boolean samePassword(String stored, String given) {
        if (stored == null || given == null || given.isEmpty()) {
            return false;
        }
        // Hex case is ignored, so an md5 sent in capitals matches one stored in lower case.
        return MessageDigest.isEqual(stored.toLowerCase().getBytes(StandardCharsets.UTF_8),
                given.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{11}");
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.userId);
        user.put("userType", account.userType);
        user.put("nick", account.nick);
        user.put("mobileNumber", account.mobileNumber);
        user.put("showPicUrl", account.showPicUrl);
        return user;
    }

    /** Text parts go to form, parts with a filename to files (both by field name). */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> form,
            Map<String, byte[]> files) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                byte[] content = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(headers, "name");
                if (name != null) {
                    if (headerParam(headers, "filename") != null) {
                        files.put(name, content);
                    } else {
                        form.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            // next points at the CRLF before the delimiter, so skipping two chars puts start on
            // the delimiter itself.
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }
}

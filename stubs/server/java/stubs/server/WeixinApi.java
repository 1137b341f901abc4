// Stand-in for WeChat's web API for signed-in apps (it can't be had here), under /weixin/sns: the app hands
// in the authorization code WeChat gave it and gets the user's token, then the user's profile. The code
// comes from the WeChat stand-in (stubs/java WXAPIFactory) and carries the signed-in account as Base64 of
// {openid, unionid, nickname, headimgurl}; the token handed out carries the same. Errors are answered as
// WeChat does, {"errcode": ..., "errmsg": ...}. StubServer.start() points the app at it through the system
// property weixin.apiUrl.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class WeixinApi {

    private final Gson gson = new Gson();

    void register(HttpServer server) {
        server.createContext("/weixin/sns", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/weixin/sns".length());
        Map<String, String> form = AppApi.form(exchange);
        Object answer;
        if ("/oauth2/access_token".equals(path)) {
            answer = accessToken(form);
        } else if ("/userinfo".equals(path)) {
            answer = userInfo(form);
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendJson(exchange, gson.toJson(answer));
    }

    /** {appid, secret, code, grant_type=authorization_code}. */
    private Object accessToken(Map<String, String> form) {
        JsonObject account = account(form.get("code"));
        // appid and secret are ignored and codes can be reused, unlike WeChat, which checks both
        // and accepts a code once.
        if (account == null || !"authorization_code".equals(form.get("grant_type"))) {
            return error(40029, "invalid code");
        }
        Map<String, Object> token = new LinkedHashMap<>();
        // The token is the code itself, unlike WeChat, which issues a separate token.
        token.put("access_token", form.get("code"));
        token.put("expires_in", 7200);
        token.put("refresh_token", "refresh-" + form.get("code"));
        token.put("openid", account.get("openid").getAsString());
        token.put("scope", "snsapi_userinfo");
        token.put("unionid", account.get("unionid").getAsString());
        return token;
    }

    /** {access_token, openid}. */
    private Object userInfo(Map<String, String> form) {
        JsonObject account = account(form.get("access_token"));
        if (account == null) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        if (!account.get("openid").getAsString().equals(form.get("openid"))) {
            return error(40003, "invalid openid");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("openid", account.get("openid").getAsString());
        user.put("nickname", account.get("nickname").getAsString());
        user.put("sex", 0);
        user.put("headimgurl", account.get("headimgurl").getAsString());
        user.put("unionid", account.get("unionid").getAsString());
        return user;
    }

    private static JsonObject account(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        try {
            JsonObject account = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8)).getAsJsonObject();
            return account.has("openid") && account.has("unionid") ? account : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }
}

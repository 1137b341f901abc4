// Stand-in for the QQ SDK's Tencent (not served): there is no QQ app here, so sign-in and share report "not
// installed" through the listener, unless a test handed in an account with setTestAccount. Nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {

    public static final int ERROR_NOT_INSTALLED = -1;
    public static final int ERROR_BAD_REQUEST = -2;

    /** Lifetime, in seconds, of the token handed out for the test account. */
    private static final String TEST_EXPIRES_IN = "7776000";

    private static String testOpenId;
    private static String testAccessToken;
    private static String testNickname;
    private static String testFigureUrl;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAtMillis;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Test hook: makes QQ count as installed and signed in to this account. login then answers
     * with its openid and token, and UserInfo.getUserInfo with its nickname and picture url.
     */
    public static synchronized void setTestAccount(String openId, String accessToken, String nickname,
            String figureUrl) {
        testOpenId = openId;
        testAccessToken = accessToken;
        testNickname = nickname;
        testFigureUrl = figureUrl;
    }

    /** Test hook: back to "QQ not installed". */
    public static synchronized void clearTestAccount() {
        setTestAccount(null, null, null, null);
    }

    private static synchronized boolean hasTestAccount() {
        return testOpenId != null && testAccessToken != null;
    }

    /** QQ counts as installed only while a test account is handed in. */
    public boolean isQQInstalled(Context context) {
        return hasTestAccount();
    }

    /**
     * Calls back right away: onComplete with {"openid", "access_token", "expires_in"} when a test
     * account was handed in, otherwise onError with ERROR_NOT_INSTALLED.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject response = null;
        synchronized (Tencent.class) {
            if (hasTestAccount()) {
                try {
                    response = new JSONObject();
                    response.put("openid", testOpenId);
                    response.put("access_token", testAccessToken);
                    response.put("expires_in", TEST_EXPIRES_IN);
                } catch (JSONException e) {
                    response = null;
                }
            }
        }
        if (response != null) {
            listener.onComplete(response);
        } else {
            listener.onError(notInstalled());
        }
    }

    /**
     * Sign-in answers right away in login, so no activity result is ever pending here; always
     * returns false and leaves the listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    /**
     * Shares nothing. Reports ERROR_NOT_INSTALLED without a test account, ERROR_BAD_REQUEST when
     * the "imageLocalUrl" file does not exist, and otherwise onComplete with {"ret": 0}.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (!hasTestAccount()) {
            listener.onError(notInstalled());
            return;
        }
        String imagePath = params == null ? null : params.getString("imageLocalUrl");
        if (imagePath != null && !new File(imagePath).isFile()) {
            listener.onError(new UiError(ERROR_BAD_REQUEST, "image not found", imagePath));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            // cannot happen for a constant key
        }
        listener.onComplete(response);
    }

    /** expiresIn is in seconds; a value that is not a number makes the session invalid. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return getQQToken().isSessionValid();
    }

    public QQToken getQQToken() {
        return new QQToken(appId, openId, accessToken, expiresAtMillis);
    }

    /**
     * Used by UserInfo: the profile {"nickname", "figureurl_qq_2"} of the test account when the
     * token is a valid session of that account, otherwise null.
     */
    public static synchronized JSONObject profileFor(QQToken token) {
        if (token == null || !token.isSessionValid() || !hasTestAccount()
                || !testOpenId.equals(token.getOpenId())
                || !testAccessToken.equals(token.getAccessToken())) {
            return null;
        }
        JSONObject profile = new JSONObject();
        try {
            profile.put("nickname", testNickname == null ? "" : testNickname);
            profile.put("figureurl_qq_2", testFigureUrl == null ? "" : testFigureUrl);
        } catch (JSONException e) {
            return null;
        }
        return profile;
    }

    private static UiError notInstalled() {
        return new UiError(ERROR_NOT_INSTALLED, "QQ is not installed",
                "QQ is not installed on this device and no account is available");
    }
}

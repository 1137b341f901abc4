// Stand-in for the QQ SDK's QQToken (not served): a snapshot of a Tencent session (app id, openid, token).
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private final String openId;
    private final String accessToken;
    private final long expiresAtMillis;

    public QQToken(String appId, String openId, String accessToken, long expiresAtMillis) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMillis;
    }
}

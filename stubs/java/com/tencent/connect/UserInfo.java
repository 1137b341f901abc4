// Stand-in for the QQ SDK's UserInfo (not served): answers the profile query from the test account handed to
// Tencent.setTestAccount; without one it reports an error. Nothing is sent.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Calls back right away with a JSONObject holding "nickname" and "figureurl_qq_2". */
    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject profile = Tencent.profileFor(token);
        if (profile != null) {
            listener.onComplete(profile);
        } else {
            listener.onError(new UiError(Tencent.ERROR_NOT_INSTALLED, "no QQ session",
                    "QQ is not installed or the session is not valid"));
        }
    }
}

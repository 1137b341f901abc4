// Stand-in for the WeChat SDK's WXAPIFactory (not served): makes IWXAPI handles that send nothing; WeChat counts
// as not installed unless a test sets it with setWXAppInstalled. A sign-in request is answered the way WeChat
// answers it, by starting the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp: with the account a
// test handed in (setTestAccount) its authorization code, otherwise ERR_AUTH_DENIED. The code carries that
// account (Base64 of its JSON), so WeChat's web API stand-in (stubs/server WeixinApi) can answer for it.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class WXAPIFactory {

    private static volatile boolean wxAppInstalled = false;
    private static volatile BaseReq lastSentReq;
    private static volatile JSONObject testAccount;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored in this stub. The WeChat SDK uses it to decide whether to check
     * WeChat's app signature before talking to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    /** Test hook: marks WeChat as installed (or not) for every handle; not installed also signs out. */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
        if (!installed) {
            lastSentReq = null;
            testAccount = null;
        }
    }

    /** Test hook: the WeChat account signed in on this phone, which sign-in requests are answered for. */
    public static void setTestAccount(String openId, String unionId, String nickname, String headImgUrl) {
        try {
            testAccount = new JSONObject().put("openid", openId).put("unionid", unionId)
                    .put("nickname", nickname).put("headimgurl", headImgUrl);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the last request accepted by sendReq while WeChat was marked installed, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext();
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!wxAppInstalled || req == null || appId == null) {
                return false;
            }
            lastSentReq = req;
            if (req instanceof SendAuth.Req && context != null) {
                answerSignIn((SendAuth.Req) req);
            }
            return true;
        }

        private void answerSignIn(SendAuth.Req req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.transaction = req.transaction;
            resp.state = req.state;
            JSONObject account = testAccount;
            if (account == null) {
                resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                resp.errStr = "no WeChat account is signed in";
            } else {
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = Base64.encodeToString(account.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null
                    || extras.getInt("_wxapi_command_type", 0) != SendAuth.COMMAND_SENDAUTH) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
    }
}

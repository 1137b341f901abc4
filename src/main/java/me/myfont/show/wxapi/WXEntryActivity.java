package me.myfont.show.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.myfont.show.api.UserRepository;
import me.myfont.show.events.ThirdLoginEvent;
import me.myfont.show.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen WeChat calls back after LoginActivity's sign-in request (SendAuth.Req). It exchanges the
 * authorization code at WeChat's web API for the user's token and profile and posts them as
 * ThirdLoginEvent state 11 ("openId", "unionId", "nick", "showPicUrl"), which LoginActivity logs in
 * with; a refused, cancelled or failed sign-in posts state 12. It shows nothing and closes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /** WeChat's web API; the system property weixin.apiUrl points it elsewhere (the tests' stand-in). */
    private static final String API_URL = System.getProperty("weixin.apiUrl", "https://api.weixin.qq.com");

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // A false answer from handleIntent closes the screen at once. Otherwise closing is left to
        // onReq, onResp or failed.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest callback when this activity is reused.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.info(TAG, "onResp|errCode|" + resp.errCode + "|type|" + resp.getType());
        // Only a successful sign-in goes on to the token exchange. The screen stays open until
        // that chain ends in finish.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            fetchToken(((SendAuth.Resp) resp).code);
        } else {
            // Other response types close without a word. A sign-in answer always reaches
            // LoginActivity, as state 12 here.
            if (resp instanceof SendAuth.Resp) {
                EventBus.getDefault().post(new ThirdLoginEvent(12, null));
            }
            finish();
        }
    }

    private void fetchToken(String code) {
        // Only the code is URL-encoded; APP_ID and APP_SECRET are appended as they stand.
        String url = API_URL + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + Uri.encode(code) + "&grant_type=authorization_code";
        UserRepository.getInstance().fetchUrl(url, new UserRepository.GetCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject token = new JSONObject(data);
                    // The web API reports errors as a JSON body with "errcode", so the body is
                    // checked before the token is read. A missing access_token or openid throws
                    // JSONException and also ends in failed.
                    if (token.has("errcode")) {
                        failed(data);
                    } else {
                        fetchUserInfo(token.getString("access_token"), token.getString("openid"));
                    }
                } catch (JSONException e) {
                    failed(e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                failed(errorMsg);
            }
        });
    }

    private void fetchUserInfo(String accessToken, String openId) {
        String url = API_URL + "/sns/userinfo?access_token=" + Uri.encode(accessToken) + "&openid=" + Uri.encode(openId);
        UserRepository.getInstance().fetchUrl(url, new UserRepository.GetCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject info = new JSONObject(data);
                    if (info.has("errcode")) {
                        failed(data);
                        return;
                    }
                    Map<String, String> userInfo = new HashMap<>();
                    // openid is required, since getString throws and leads to failed. The other
                    // fields fall back to "" through optString.
                    userInfo.put("openId", info.getString("openid"));
                    userInfo.put("unionId", info.optString("unionid"));
                    userInfo.put("nick", info.optString("nickname"));
                    userInfo.put("showPicUrl", info.optString("headimgurl"));
                    EventBus.getDefault().post(new ThirdLoginEvent(11, userInfo));
                    finish();
                } catch (JSONException e) {
                    failed(e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                failed(errorMsg);
            }
        });
    }

    /**
     * Every failure path posts state 12 and closes the screen, so LoginActivity hears back either
     * way.
     */
    private void failed(String reason) {
        Logger.info(TAG, "sign-in failed|" + reason);
        EventBus.getDefault().post(new ThirdLoginEvent(12, null));
        finish();
    }
}

// Stand-in for the WeChat SDK's SendAuth (not served): a sign-in request, and WeChat's answer to it (the
// authorization code the app exchanges at WeChat's web API for the user's token and profile).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** ConstantsAPI.COMMAND_SENDAUTH. */
    public static final int COMMAND_SENDAUTH = 1;

    private SendAuth() {
    }

    /** A WeChat sign-in request: the permission scope asked for and a caller-chosen state string. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** WeChat's answer: on ERR_OK the authorization code, and the request's state. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }
    }
}

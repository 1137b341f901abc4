// Stand-in for the WeChat SDK's SendAuth (not served): holds a sign-in request; nothing is sent anywhere.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    /** A WeChat sign-in request: the permission scope asked for and a caller-chosen state string. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}

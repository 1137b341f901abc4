// Stand-in for the WeChat SDK's IWXAPI (not served): the handle the app registers and sends requests through.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Remembers the app id; true when WeChat counts as installed. */
    boolean registerApp(String appId);

    /** True when WeChat counts as installed (see WXAPIFactory.setWXAppInstalled). */
    boolean isWXAppInstalled();

    /**
     * Nothing is sent anywhere. Returns false when WeChat is not installed; otherwise the request
     * is recorded (see WXAPIFactory.getLastSentReq) and true is returned. A sign-in request
     * (SendAuth.Req) is answered as WeChat answers it: by starting the app's wxapi.WXEntryActivity
     * with a SendAuth.Resp (see WXAPIFactory.setTestAccount).
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent WeChat started the app's wxapi.WXEntryActivity with and
     * hands it to the handler's onResp; false when the intent holds no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

// Stand-in for the WeChat SDK's IWXAPI (not served): the handle the app registers and sends requests through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Remembers the app id; true when WeChat counts as installed. */
    boolean registerApp(String appId);

    /** True when WeChat counts as installed (see WXAPIFactory.setWXAppInstalled). */
    boolean isWXAppInstalled();

    /**
     * Nothing is sent anywhere. Returns false when WeChat is not installed; otherwise the request
     * is only recorded (see WXAPIFactory.getLastSentReq) and true is returned.
     */
    boolean sendReq(BaseReq req);
}

// Stand-in for the WeChat SDK's BaseReq (not served): common base of the requests handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Caller-chosen id of the request. */
    public String transaction;
}

// Stand-in for the WeChat SDK's WXAPIFactory (not served): makes IWXAPI handles that send nothing; WeChat counts
// as not installed unless a test sets it with setWXAppInstalled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private static volatile boolean wxAppInstalled = false;
    private static volatile BaseReq lastSentReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(appId);
    }

    /** Test hook: marks WeChat as installed (or not) for every handle. */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
        if (!installed) {
            lastSentReq = null;
        }
    }

    /** Test hook: the last request accepted by sendReq while WeChat was marked installed, or null. */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }

    private static class LocalWXAPI implements IWXAPI {
        private String appId;

        LocalWXAPI(String appId) {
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
            return true;
        }
    }
}

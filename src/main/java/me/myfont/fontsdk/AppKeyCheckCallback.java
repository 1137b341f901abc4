/*
 * Callback for the key check sent during initialization. On success it sets the global font cache
 * flag from the returned data, logs the outcome, then calls AppUtil.checkAppKey without a
 * callback. A failure only prints the stack trace.
 */
package me.myfont.fontsdk;

import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.util.AppUtil;
import me.myfont.fontsdk.util.FontLog;

final class AppKeyCheckCallback implements FontHttpCallback<Result> {
    AppKeyCheckCallback() {
    }

    @Override
    public void onSuccess(Result result) {
        handleAppKeyResult(result);
    }

    @Override
    public void onFailed(Exception e) {
        e.printStackTrace();
    }

    /**
     * 处理App Key有效性返回数据
     *
     * @param result
     */
    private void handleAppKeyResult(Result result) {
        // Only the exact string "false" disables caching, so a null data counts as usable.
        if ("false".equals(result.data)) {
            FontLog.info("appKey 不可用");
            SdkConfig.fontCacheEnabled = false;
        } else {
            SdkConfig.fontCacheEnabled = true;
            FontLog.info("appKey 可用");
        }
        AppUtil.checkAppKey(null);
    }
}

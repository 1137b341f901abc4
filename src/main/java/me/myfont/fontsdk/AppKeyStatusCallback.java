/*
 * Callback for a key changed at runtime. On success it sets the global font cache flag, false only
 * when the data is exactly "false". On failure it prints the stack trace and keeps the previous
 * flag.
 */
package me.myfont.fontsdk;

import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;

class AppKeyStatusCallback implements FontHttpCallback<Result> {
    final FounderFont founder;

    AppKeyStatusCallback(FounderFont founder) {
        this.founder = founder;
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
     * 处理App Key 有效性返回数据
     *
     * @param result
     */
    private void handleAppKeyResult(Result result) {
        if ("false".equals(result.data)) {
            SdkConfig.fontCacheEnabled = false;
        } else {
            SdkConfig.fontCacheEnabled = true;
        }
    }
}

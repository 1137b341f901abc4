/*
 * Callback for the report sent when a font download starts. Success hands the parsed response to
 * onBaseModelResult, and failure is ignored.
 */
package me.myfont.fontsdk;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.callback.FontHttpCallback;

class FontDownloadStartCallback implements FontHttpCallback<BaseModelPrase> {
    final FounderFont founder;

    FontDownloadStartCallback(FounderFont founder) {
        this.founder = founder;
    }

    @Override
    public void onSuccess(BaseModelPrase baseModelPrase) {
        onBaseModelResult(baseModelPrase);
    }

    @Override
    public void onFailed(Exception e) {

    }

    public void onBaseModelResult(BaseModelPrase data) {
    }
}

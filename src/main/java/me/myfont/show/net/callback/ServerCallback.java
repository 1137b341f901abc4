/*
 * Adapts the xUtils string callback into two abstract hooks. onSuccess logs the response, adding
 * the request parameters when they are set, then calls onSucceed. onError logs the throwable and
 * calls onFailed with a fixed message and code 0. Cancel and finish events do nothing.
 * setRequestParams is optional, but it must be called before the response arrives for the
 * parameters to appear in that log line.
 */
package me.myfont.show.net.callback;

import me.myfont.show.util.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public abstract class ServerCallback implements Callback.CommonCallback<String> {

    /**
     * Read only for logging in onSuccess, and may stay null.
     */
    private RequestParams requestParams;

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(String result) {
        // Without params only the body is logged, so the log alone cannot say which request
        // produced the response.
        if(requestParams != null) {
            Logger.debug("response", requestParams.toString() + "  ,result=" + result);
        } else {
            Logger.debug("response", "result=" + result);
        }
        // Subclasses get the raw body; no parsing or status check happens before this call.
        onSucceed(result);
    }
    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        Logger.error("response", "服务器发生异常:" + throwable.toString());
        // Every error reaches subclasses as code 0x00 with one fixed Chinese message meaning the
        // network is busy or the server hit an unknown error. The throwable is only logged, and
        // isOnCallback is never read.
        onFailed("网络繁忙或服务器发生未知异常", 0x00);
    }

    public abstract void onSucceed(String result);

    public abstract void onFailed(String errorMsg, int code);

}
